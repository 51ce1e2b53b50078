/*
 * Looks up the stickers matching a text in EmojiLocalStore when run, then hands at most three of
 * them to the main thread through PopupViewRunnable. showPopup puts a BQMMHorListView of 80 dp
 * cells in a PopupWindow placed one cell above the anchor; dismissPopup closes whatever window is
 * open.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.EmojiLocalStore;
import com.ixdetec.bqmmsdk.sdk.ISdkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers matching a text, in a row above the anchor for four seconds. Run off the main
 * thread: the lookup reads the local store.
 */
public class BQMMPopupViewTask implements Runnable {

	private static final int MAX_SHOWN = 3;

	final Context mContext;
	final View anchorView;
	final View anchor;
	PopupWindow popupWindow;
	PopupWindow popupView;
	private final String text;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<Emoji> emojis = new ArrayList<Emoji>();
	private ISdkListener.OnPopupViewEmojiSelectListener selectListener;

	public BQMMPopupViewTask(Context context, View anchor, String text) {
		this.mContext = context;
		this.anchorView = anchor;
		this.anchor = anchor;
		this.text = text;
	}

	public void setOnPopupViewEmojiSelectListener(ISdkListener.OnPopupViewEmojiSelectListener listener) {
		selectListener = listener;
	}

	@Override
	public void run() {
		// A null text and a null result both become an empty list. subList is copied into a new
		// list, so shown does not depend on emojis; with 5 matches, shown holds the first 3 while
		// getEmojis still returns all 5.
		List<Emoji> found = text == null ? null : EmojiLocalStore.getInstance().findEmojisByText(text);
		emojis = found == null ? new ArrayList<Emoji>() : found;
		List<Emoji> shown = new ArrayList<Emoji>(emojis.subList(0, Math.min(MAX_SHOWN, emojis.size())));
		handler.post(new PopupViewRunnable(this, shown));
	}

	/**
	 * Closes the popup, if shown.
	 */
	static void dismissPopup(BQMMPopupViewTask task) {
		if (task.popupWindow != null) {
			task.popupWindow.dismiss();
			task.popupWindow = null;
		}
		if (task.popupView != null) {
			task.popupView.dismiss();
			task.popupView = null;
		}
	}

	/**
	 * Every sticker the text matched.
	 */
	static List getEmojis(BQMMPopupViewTask task) {
		return task.emojis;
	}

	/**
	 * Shows the given stickers (or, when none are given, all matches) above the anchor.
	 */
	static PopupWindow showPopup(BQMMPopupViewTask task, View anchor, List source, List shown) {
		// Closing any earlier window first keeps at most one popup on screen.
		dismissPopup(task);
		List list = shown != null ? shown : source;
		float density = task.mContext.getResources().getDisplayMetrics().density;
		// Example: at density 2 a cell is 160 px, and 3 stickers give a 480 by 160 px window.
		int cell = Math.round(80 * density);
		PopupEmojiAdapter adapter = new PopupEmojiAdapter(list, cell);
		adapter.setOnEmojiSelectListener(task.selectListener != null ? task.selectListener
				: new PopupEmojiSelectListener(task));
		BQMMHorListView row = new BQMMHorListView(task.mContext);
		row.setAdapter(adapter);
		PopupWindow window = new PopupWindow(row, cell * list.size(), cell);
		window.setOutsideTouchable(true);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Screen coordinates of the anchor: the window's top sits one cell above the anchor's top,
		// at its left edge.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - cell);
		return window;
	}
}
