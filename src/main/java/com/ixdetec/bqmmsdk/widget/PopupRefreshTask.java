/*
 * Refreshes the popup on run. With results it shows a new popup anchored to the task's anchor
 * view, then schedules it to close.
 */
package com.ixdetec.bqmmsdk.widget;

import java.util.List;
import java.util.Timer;

final class PopupRefreshTask implements Runnable {

	private final List list;
	final BQMMPopupViewTask task;

	PopupRefreshTask(BQMMPopupViewTask task, List list) {
		this.task = task;
		this.list = list;
	}

	public final void run() {
		// An empty list calls dismissPopup and builds no popup view.
		if (list.size() <= 0) {
			BQMMPopupViewTask.dismissPopup(task);
			return;
		}
		// The task's stored emojis and the list passed in both go to showPopup; its return value
		// replaces popupView.
		List sourceList = BQMMPopupViewTask.getEmojis(task);
		task.popupView = BQMMPopupViewTask.showPopup(task, task.anchor, sourceList, list);
		// 4 秒后在 UI 线程关闭弹窗
		PopupTimerTask timerTask = new PopupTimerTask(this);
		// A new Timer is created on every run. After 4000 ms its thread fires PopupTimerTask.
		new Timer().schedule(timerTask, 4000L);
	}

}
