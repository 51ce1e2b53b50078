package com.ixdetec.bqmmsdk.sdk.analytics;

import android.content.Context;

import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

/**
 * The keyboard's and the store's events, recorded and uploaded by the engine's EventManager. A
 * timed event counts the time between its begin and its end.
 */
public class ActionLogger {

	public enum ActionType {
		clickTabAt,
		clickSendButton,
		openKeyboard,
		closeKeyboard,
		clickShopTab,
		initializeKeyboardSuccess,
		initializeKeyboardFail,
		visitTimeOnKeyboard,
		clickBackButtonOnShopPage,
		clickSettingButtonOnShopPage,
		clickShopBanner,
		loadShopPageSuccess,
		loadShopPageFail,
		visitTimeOnShopPage,
	}

	public static void log(Context context, String event) {
		EventManager.countEvent(event);
	}

	public static void logEvent(Context context, String event) {
		EventManager.countEvent(event);
	}

	public static void logEventWithParam(Context context, String event, BQMMEventParam param) {
		EventManager.countEventWithParam(event, param);
	}

	public static void beginTimedEvent(Context context, String event) {
		EventManager.pageStart(event);
	}

	public static void startTimedEvent(Context context, String event) {
		EventManager.pageStart(event);
	}

	public static void endTimedEvent(Context context, String event) {
		EventManager.pageEnd(event);
	}
}
