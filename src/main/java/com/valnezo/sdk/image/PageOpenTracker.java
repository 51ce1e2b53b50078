/*
 * Reports an open attempt for a PromotionInfo once start and an outcome are both recorded, in
 * either order.
 */
package com.valnezo.sdk.image;

import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.navigation.Navigator;

/**
 * Tracks an open attempt and reports its outcome once it has started and finished.
 * 
 */
public class PageOpenTracker {
	public final PromotionInfo target;
	private final String pageKey;
	private boolean started = false;
	private String startTime;
	private boolean succeeded = false;
	private boolean failed = false;
	
	public PageOpenTracker(final PromotionInfo target, final String pageKey) {
		this.target = target;
		this.pageKey = pageKey;
	}
	public void start() {
		started = true;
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
		if (started && (succeeded || failed)) {
			Navigator.trackOpen(target.guid, pageKey, null, startTime);
			ValnezoCore.logAdEvent(target.guid, succeeded ? "open_suc" : "open_fail", pageKey, null, startTime);
			// Clearing started limits reporting to once per start; succeeded and failed stay set,
			// so a later start reports again at once.
			started = false;
		}
	}
}
