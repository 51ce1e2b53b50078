package com.ixdetec.bqmmsdk.sdk.analytics;

import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

/**
 * The shortcut popup's and the package detail page's events, recorded and uploaded by the
 * engine's EventManager.
 */
public class Analytics {

	public enum EventType {
		clickPopupEmoji,
		showEmojiPopup,
	}

	public enum Event {
		loadPackageDetailPageSuccess,
		loadPackageDetailPageFail,
	}

	public static void onEvent(String event, BQMMEventParam param) {
		EventManager.countEventWithParam(event, param);
	}

	public static void logEvent(String event) {
		EventManager.countEvent(event);
	}
}
