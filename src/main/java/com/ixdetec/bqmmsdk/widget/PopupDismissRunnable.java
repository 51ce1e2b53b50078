package com.ixdetec.bqmmsdk.widget;

/**
 * Runs on the UI thread and dismisses the popup of the task reached through the timer task's
 * owner.
 */
final class PopupDismissRunnable implements Runnable {
	PopupDismissRunnable(PopupDismissTask task) {
		timerTask = task;
	}

	@Override
	public final void run() {
		BQMMPopupViewTask.dismissPopup(timerTask.owner.task);
	}

	final PopupDismissTask timerTask;
}
