package com.ixdetec.bqmmsdk.sdk.analytics;

import android.content.Context;

import com.ixdetec.bqmmsdk.sdk.BQMMSdkCore;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户埋点
 * 
 */
public class EventTracker {
	private BQMMSdkCore sdk;
	/**
	 * Start time per page name; -1 marks a page whose view has already been reported.
	 */
	private Map<String, Long> timestamps = new HashMap<String, Long>();

	/**
	 * 封装发送的Event
	 * 
	 * @param action
	 *            构造参数
	 * @param actionType
	 *            构造参数
	 * @param timestamp
	 *            构造参数
	 * @param param
	 *            构造参数
	 * @return BQMMEvent对象
	 */
	private BQMMEvent buildEvent(String action, String actionType, String timestamp, BQMMEventParam param) {
		BQMMEvent event = new BQMMEvent();
		event.setEventTitle(action);
		event.setEventType(actionType);
		event.setTimestamp(timestamp);
		// Without a param the event carries no param JSON at all.
		if (param != null) {
			event.setEventParam(toJsonString(param));
		}
		return event;
	}

	private boolean isEmpty(String str) {
		return str == null || str.equals("");
	}

	/**
	 * 将param中的值存到JSONObject中
	 * 
	 * @param param
	 *            要转换的param
	 * @return String Json字符串
	 */
	private String toJsonString(BQMMEventParam param) {
		JSONObject jobj = new JSONObject();
		try {
			// -1 for index and promotion, like null or empty strings, means unset; unset fields
			// are left out, so index 2 alone gives {"index":2}.
			if (param.getIndex() != -1) {
				jobj.put("index", param.getIndex());
			}
			if (!isEmpty(param.getDuration())) {
				jobj.put("duration", param.getDuration());
			}
			if (!isEmpty(param.getEmojiCode())) {
				jobj.put("emojiCode", param.getEmojiCode());
			}
			if (!isEmpty(param.getEmojiId())) {
				jobj.put("emojiId", param.getEmojiId());
			}
			if (!isEmpty(param.getIsNew())) {
				jobj.put("isNew", param.getIsNew());
			}
			if (!isEmpty(param.getPackageId())) {
				jobj.put("packageId", param.getPackageId());
			}
			if (param.getPromotion() != -1) {
				jobj.put("promotion", param.getPromotion());
			}
			if (!isEmpty(param.getCategoryId())) {
				jobj.put("categoryId", param.getCategoryId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	/**
	 * 页面标记的结束，配合startPageView使用
	 * 
	 * @param context
	 *            上下文
	 * @param pageName
	 *            页面名称
	 */
	public void endPageView(Context context, String pageName) {
		// Nothing is sent when no start was recorded or the view was already ended, so a second
		// end call after one start is ignored.
		Long start = timestamps.get(pageName);
		if (start == null || start == -1) {
		} else {
			long endTime = System.currentTimeMillis();
			// Duration in milliseconds, e.g. start 1000 and end 4500 give "3500".
			long values = endTime - timestamps.get(pageName);
			BQMMEventParam param = new BQMMEventParam();
			param.setDuration(String.valueOf(values));
			BQMMEvent event = buildEvent(pageName, "pageView", endTime + "", param);
			// Reset before sending so a repeated end call cannot report the same view twice.
			timestamps.put(pageName, (long) -1);
			sendEvent(context, event);
		}
	}

	/**
	 * 页面标记的开始，配合endPageView使用
	 * 
	 * @param context
	 *            上下文
	 * @param pageName
	 *            页面名称
	 */
	public void startPageView(Context context, String pageName) {
		long timestamp = System.currentTimeMillis();
		// A second start before the end overwrites the first; only the latest start counts.
		timestamps.put(pageName, timestamp);
	}

	/**
	 * 统计事件
	 * 
	 * @param context
	 *            上下文
	 * @param eventName
	 *            事件名称
	 * @param param
	 *            事件参数
	 */
	public void countEvent(Context context, String eventName, BQMMEventParam param) {
		long timestamp = System.currentTimeMillis();
		BQMMEvent event = buildEvent(eventName, "count", timestamp + "", param);
		sendEvent(context, event);
	}

	/**
	 * 统计事件不带参数
	 * 
	 * @param context
	 *            上下文
	 * @param eventName
	 *            事件名称
	 */
	public void countEventWithoutParam(Context context, String eventName) {
		long timestamp = System.currentTimeMillis();
		BQMMEvent event = buildEvent(eventName, "count", timestamp + "", null);
		sendEvent(context, event);
	}

	/**
	 * 发送事件
	 * 
	 * @param context
	 *            上下文
	 * @param event
	 *            事件
	 */
	private void sendEvent(Context context, BQMMEvent event) {
		// A new core is built from the given context on every send; the field keeps only the last
		// one.
		sdk = new BQMMSdkCore(context);
		sdk.submitEvent(event);
	}
}
