package com.ixdetec.bqmmsdk.widget;

final class PopupUiRunnable implements Runnable {

	final PopupTimerTask timerTask;

	PopupUiRunnable(PopupTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	/**
	 * Runs access$000 on the UI thread once the timer fires.
	 */
	public final void run() {
		BQMMPopupViewTask.access$000(this.timerTask.outer.task);
	}

}
