/*
 * Turns page visits and counted actions into BQMMEvent records and stores them through EmojiDao
 * for the batched upload that EventManager runs. pageStart and pageEnd share a per-page map of
 * start times, and pageEnd turns the elapsed time into a pageView event. countEvent and
 * countEventWithParam build count events stamped with the current time. Parameters are serialized
 * to a JSON string that holds only the fields that were set. Each event is saved only after
 * ValnezoSdkHandler supplies a token, which becomes its open id.
 */
package com.ixdetec.bqmmsdk.stats.events;

import android.text.TextUtils;

import com.valnezo.api.TokenCallback;
import com.valnezo.sdk.ValnezoSdkHandler;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录用户的操作事件
 */
public final class EventTracker {
	/**
	 * Assigned from EmojiDao.getInstance() inside each token callback; null until then.
	 */
	private EmojiDao eventManager;                                  // 储存事件
	private Map<String, Long> pageStartTimes = new HashMap<>();     // 页面开始的时间

	/**
	 * 打点统计用户使用的时间
	 */
	public final void pageEnd(final String page) {
		// Null means the page was never started and -1 means it already ended; in either case no
		// event is emitted.
		if (pageStartTimes.get(page) == null || pageStartTimes.get(page) == -1) {
			return;
		}
		long curTimeStamp = System.currentTimeMillis();
		// Example: a start at 1000 and an end at 4500 give duration "3500" ms, with the end time
		// as the timestamp.
		long duration = curTimeStamp - pageStartTimes.get(page);
		BQMMEventParam eventParam = new BQMMEventParam();
		eventParam.setDuration(String.valueOf(duration));
		BQMMEvent event = buildEvent(page, "pageView",
				String.valueOf(curTimeStamp), eventParam);
		pageStartTimes.put(page, -1L);
		uploadEvent(event);
	}

	/**
	 * 记录页面的起始时间
	 */
	public final void pageStart(final String page) {
		long timeStamp = System.currentTimeMillis();
		// A second pageStart before pageEnd overwrites the first, so only the latest start is
		// measured.
		pageStartTimes.put(page, timeStamp);
	}

	/**
	 * 提交带有设置参数的事件
	 * count 事件先保存，之后统一上传。
	 */
	public final void countEventWithParam(final String s, final BQMMEventParam e) {
		BQMMEvent event = buildEvent(s, "count", String.valueOf(System
				.currentTimeMillis()), e);
		uploadEvent(event);
	}

	/**
	 * 提交不带有设置参数的事件
	 */
	public final void countEvent(final String s) {
		BQMMEvent event = buildEvent(s, "count", String.valueOf(System
				.currentTimeMillis()), null);
		uploadEvent(event);
	}

	/**
	 * 生成BQMMEvent对象
	 */
	private BQMMEvent buildEvent(final String title, final String type,
			final String timestamp, final BQMMEventParam param) {
		BQMMEvent event = new BQMMEvent();
		event.setEventTitle(title);
		event.setEventType(type);
		event.setTimestamp(timestamp);
		// Without a param the event has no eventParam at all, not an empty JSON object.
		if (param != null) {
			String json = paramsToJson(param);
			event.setEventParam(json);
		}
		return event;
	}

	/**
	 * 判断一个字符串是否为空
	 *
	 * @param str 所要判断的字符串
	 */
	private static boolean isBlank(final String str) {
		return (str == null) || (str.equals(""));
	}

	/**
	 * 把BQMMEventParam中已设置的参数封装成json
	 */
	private String paramsToJson(final BQMMEventParam bqmmEventParam) {
		// index, promotion and count use -1 for unset, play time and fullscreen are kept from 0
		// up, string fields are skipped when null or empty, and the video detail URL is added
		// whenever it is non-null.
		JSONObject jo = new JSONObject();
		try {
			if (bqmmEventParam.getIndex() != -1) {
				jo.put("index", bqmmEventParam.getIndex());
			}
			if (!isBlank(bqmmEventParam.getDuration())) {
				jo.put("duration", bqmmEventParam.getDuration());
			}
			if (!isBlank(bqmmEventParam.getEmojiCode())) {
				jo.put("emojiCode", bqmmEventParam.getEmojiCode());
			}
			if (!isBlank(bqmmEventParam.getEmojiId())) {
				jo.put("emojiId", bqmmEventParam.getEmojiId());
			}
			if (!isBlank(bqmmEventParam.getIsNew())) {
				jo.put("isNew", bqmmEventParam.getIsNew());
			}
			if (!isBlank(bqmmEventParam.getPackageId())) {
				jo.put("packageId", bqmmEventParam.getPackageId());
			}
			if (bqmmEventParam.getPromotion() != -1) {
				jo.put("promotion", bqmmEventParam.getPromotion());
			}
			if (!isBlank(bqmmEventParam.getCategoryId())) {
				jo.put("categoryId", bqmmEventParam.getCategoryId());
			}
			if (!isBlank(bqmmEventParam.getUnicodeString())) {
				jo.put("unicodeString", bqmmEventParam.getUnicodeString());
			}
			if (!isBlank(bqmmEventParam.getKeyword())) {
				jo.put("keyword", bqmmEventParam.getKeyword());
			}
			if (!isBlank(bqmmEventParam.getGifId())) {
				jo.put("gifId", bqmmEventParam.getGifId());
			}
			if (bqmmEventParam.getCount() != -1) {
				jo.put("count", bqmmEventParam.getCount());
			}
			if (!TextUtils.isEmpty(bqmmEventParam.getSessionId())) {
				jo.put("session_id", bqmmEventParam.getSessionId());
			}
			if (bqmmEventParam.getPlayTime() >= 0) {
				jo.put("play_time", bqmmEventParam.getPlayTime());
			}
			if (bqmmEventParam.getFullscreen() >= 0) {
				jo.put("fullScreen", bqmmEventParam.getFullscreen());
			}
			if (bqmmEventParam.getVideoDetailUrl() != null) {
				jo.put("video_detail_url", bqmmEventParam.getVideoDetailUrl());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws, the fields added before it are still returned.
		return jo.toString();
	}

	private void uploadEvent(final BQMMEvent event) {
		// Saving waits for the token callback; if that callback never fires, the event is not
		// stored.
		ValnezoSdkHandler.sendEventRecord(new TokenCallback() {

			@Override
			public void onToken(final String token) {
				event.setOpen_id(token);
				eventManager = EmojiDao.getInstance();
				eventManager.saveEvent(event);
			}
		});
	}
}
