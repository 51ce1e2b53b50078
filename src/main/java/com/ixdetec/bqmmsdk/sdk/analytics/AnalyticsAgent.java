/*
 * Forwards page timing and parameterized events to EventManager; the Context argument is never
 * passed on.
 */
package com.ixdetec.bqmmsdk.sdk.analytics;

import android.content.Context;

import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

/**
 * The detail page's events, recorded and uploaded by the engine's EventManager.
 */
public class AnalyticsAgent {

	/**
	 * Call endPageTimer with the same page name to close the span this opens.
	 */
	public static void beginPageTimer(Context context, String page) {
		EventManager.pageStart(page);
	}

	public static void endPageTimer(Context context, String page) {
		EventManager.pageEnd(page);
	}

	public static void trackEvent(Context context, String event, BQMMEventParam param) {
		EventManager.countEventWithParam(event, param);
	}
}
