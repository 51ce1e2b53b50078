/*
 * Timer callback that hands popup dismissal to the UI thread; the owning task's mContext must be
 * an Activity, or the cast throws.
 */
package com.ixdetec.bqmmsdk.widget;

import android.app.Activity;

import java.util.TimerTask;

final class PopupDismissTask extends TimerTask {
	PopupDismissTask(PopupViewRunnable runnable) {
		owner = runnable;
	}

	@Override
	public final void run() {
		((Activity) owner.task.mContext)
				.runOnUiThread(new PopupDismissRunnable(this));
	}

	final PopupViewRunnable owner;
}
