/*
 * A timer callback that moves the popup dismissal from the Timer thread to the UI thread.
 */
package com.ixdetec.bqmmsdk.widget;

import android.app.Activity;

import java.util.TimerTask;

final class PopupTimerTask extends TimerTask {

	final PopupRefreshTask outer;

	PopupTimerTask(PopupRefreshTask refreshTask) {
		this.outer = refreshTask;
	}

	/**
	 * The task's context must be an Activity; any other context makes this cast throw.
	 */
	public final void run() {
		((Activity) outer.task.mContext).runOnUiThread(new PopupUiRunnable(this));
	}

}
