/*
 * Reports an open attempt for an AdvertItem's promotion to Navigator and ValnezoCore once start
 * and an outcome have both been recorded, in either order.
 */
package com.valnezo.sdk.image;

import com.valnezo.app.json.model.AdvertItem;
import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.navigation.Navigator;

/**
 * Tracks an open attempt and reports its outcome once it has started and finished.
 * 
 */
public class LinkOpenTracker {
	public final AdvertItem target;
	private final String pageKey;
	private boolean started = false;
	private String startTime;
	private boolean succeeded = false;
	private boolean failed = false;
	
	public LinkOpenTracker(final AdvertItem target, final String pageKey) {
		this.target = target;
		this.pageKey = pageKey;
	}
	public void start() {
		started = true;
		// Epoch milliseconds as a string, sent with both events.
		startTime = String.valueOf(System.currentTimeMillis());
		report();
	}
	public void succeed() {
		succeeded = true;
		report();
	}
	public void fail() {
		failed = true;
		report();
	}
	public String getStartTime() {
		return startTime;
	}

	private void report() {
		// started is never cleared, so each succeed or fail call after start reports again;
		// succeeded wins in the event name. Nothing is sent when promotionInfo is null.
		if (started && (succeeded || failed)) {
			PromotionInfo promotionInfo = target.promotionInfo;
			if (promotionInfo != null) {
				Navigator.trackOpen(promotionInfo.guid, pageKey, null, startTime);
				ValnezoCore.logAdEvent(promotionInfo.guid, succeeded ? "open_suc" : "open_fail", pageKey, null, startTime);
			}
		}
	}
}
