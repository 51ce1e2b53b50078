/*
 * Shows the emoji popup for the given list, or dismisses it when the list is empty. After showing
 * the popup, it schedules a PopupDismissTask on a new Timer.
 */
package com.ixdetec.bqmmsdk.widget;

import java.util.List;
import java.util.Timer;

final class PopupViewRunnable implements Runnable {
	PopupViewRunnable(BQMMPopupViewTask task, List emojiList) {
		this.task = task;
		this.emojiList = emojiList;
	}

	@Override
	public final void run() {
		if (emojiList.size() <= 0) {
			BQMMPopupViewTask.dismissPopup(task);
			return;
		}
		task.popupWindow = BQMMPopupViewTask.showPopup(task, task.anchorView,
				BQMMPopupViewTask.getEmojis(task), emojiList);
		PopupDismissTask ts = new PopupDismissTask(this);
		Timer timer = new Timer();
		// Dismisses after 4000 ms; every run creates its own Timer, and each Timer has its own
		// thread.
		timer.schedule(ts,
				4000L);
	}

	private static BQMMPopupViewTask getTask(PopupViewRunnable runnable) {
		return runnable.task;
	}

	final BQMMPopupViewTask task;
	private final List emojiList;
}
