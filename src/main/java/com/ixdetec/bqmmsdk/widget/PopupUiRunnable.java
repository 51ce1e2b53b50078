package com.ixdetec.bqmmsdk.widget;

final class PopupUiRunnable implements Runnable {

	final PopupTimerTask timerTask;

	PopupUiRunnable(PopupTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	/**
	 * Runs dismissPopup on the UI thread once the timer fires.
	 */
	public final void run() {
		BQMMPopupViewTask.dismissPopup(this.timerTask.outer.task);
	}

}
