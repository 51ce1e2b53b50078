/*
 * Opens an OpenAction by its type string, "popup", "video", "page" or "app". It registers a
 * matching handler through ValnezoCore.registerKeyboard and logs an "open" event, while trackOpen
 * only logs. Both methods return the open id so later events can reuse it, and they substitute the
 * current time in milliseconds when the id is null. isValidAction applies the same per-type
 * payload checks, so it predicts whether openAction will register anything.
 */
package com.valnezo.sdk.navigation;

import android.app.Activity;
import android.text.TextUtils;

import com.valnezo.app.promotion.core.model.OpenAction;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.popup.AutoDismissPopup;
import com.valnezo.sdk.popup.OverlayPopup;
import com.valnezo.sdk.popup.VideoLayer;
import com.valnezo.sdk.popup.VideoLayerHolder;

public class Navigator {

	// -------------------------------------
	// 打开指定的动作
	// -------------------------------------
	// @param openId:可空，如果为空则会生成一个默认值
	// -------------------------------------

	public static String trackOpen(String anchorId, String placement,
			String from, String openId) {
		openId = orDefaultId(openId);
		ValnezoCore.logAdEvent(anchorId, "open", placement, from, openId);
		return openId;
	}

	public static String openAction(Activity activity, OpenAction openAction,
			String anchorId, String placement, String from, String openId) {
		openId = orDefaultId(openId);
		// openAction must be non-null here. An unknown type or a missing payload registers and
		// logs nothing, yet the id is still returned.
		if (TextUtils.equals(openAction.type, "popup")) {
			// 通过弹窗打开
			if (openAction.popup != null) {
				// No logAdEvent call follows in this branch, unlike the video, page and app
				// branches.
				ValnezoCore.registerKeyboard(new OverlayPopup(activity,
						openAction.popup, anchorId, placement, from, openId));
			}
		} else if (TextUtils.equals(openAction.type, "video")) {
			if (openAction.video != null) {
				// 直接播放视频
				ValnezoCore.registerKeyboard(new VideoLayerHolder(activity,
						anchorId, openId, openAction.video));
				ValnezoCore.logAdEvent(anchorId, "open", placement, from, openId);
			}
		} else if (TextUtils.equals(openAction.type, "page")) {
			// Null and empty page strings both fail this check.
			if (!TextUtils.isEmpty(openAction.page)) {
				// 打开指定页面
				ValnezoCore.registerKeyboard(new VideoLayer(activity, anchorId,
						openId, openAction.page));
				ValnezoCore.logAdEvent(anchorId, "open", placement, from, openId);
			}
		} else if (TextUtils.equals(openAction.type, "app")) {
			if (openAction.app != null) {
				ValnezoCore.registerKeyboard(new AutoDismissPopup(activity,
						anchorId, openId, openAction.app));
				ValnezoCore.logAdEvent(anchorId, "open", placement, from, openId);
			}
		}
		return openId;
	}

	private static String orDefaultId(String openId) {
		return openId != null ? openId : String.valueOf(System
				.currentTimeMillis());
	}

	/**
	 * A null action or an unrecognized type gives false.
	 */
	public static boolean isValidAction(OpenAction openAction) {
		if (openAction != null) {
			if (TextUtils.equals(openAction.type, "popup")) {
				return openAction.popup != null;
			} else if (TextUtils.equals(openAction.type, "video")) {
				return openAction.video != null;
			} else if (TextUtils.equals(openAction.type, "page")) {
				return !TextUtils.isEmpty(openAction.page);
			} else if (TextUtils.equals(openAction.type, "app")) {
				return openAction.app != null;
			}
		}
		return false;
	}

}
