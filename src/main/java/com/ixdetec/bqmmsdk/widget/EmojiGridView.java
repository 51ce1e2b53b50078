package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid of emojis that, once a long press started a preview, reports the cell under the finger
 * as it moves, and -1 when the finger is lifted.
 */
public class EmojiGridView extends GridView {

	public interface OnPreviewListener {
		void onPreview(int position);
	}

	public interface OnKeyEventListener {
		void onKeyEvent(int code);
	}

	private OnPreviewListener previewListener;
	private OnKeyEventListener keyEventListener;
	private boolean previewing = false;
	private int pressedPosition = INVALID_POSITION;

	public EmojiGridView(Context context) {
		super(context);
	}

	public EmojiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreviewListener(OnPreviewListener listener) {
		previewListener = listener;
	}

	public void setOnKeyEventListener(OnKeyEventListener listener) {
		keyEventListener = listener;
	}

	/**
	 * Called from a long click: the preview follows the finger until it is lifted.
	 */
	public void startPreview() {
		previewing = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * As startPreview, the long-pressed cell being the first one shown.
	 */
	public void startPreview(int position) {
		setPressedPosition(position);
		if (previewListener != null) {
			previewListener.onPreview(position - getFirstVisiblePosition());
		}
	}

	public void setPressedPosition(int position) {
		pressedPosition = position;
		startPreview();
	}

	public boolean isPreviewing() {
		return previewing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!previewing) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION && position != pressedPosition) {
				pressedPosition = position;
				if (previewListener != null) {
					previewListener.onPreview(position - getFirstVisiblePosition());
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			previewing = false;
			pressedPosition = INVALID_POSITION;
			if (previewListener != null) {
				previewListener.onPreview(-1);
			}
			if (keyEventListener != null) {
				keyEventListener.onKeyEvent(-1);
			}
			return true;
		default:
			return true;
		}
	}
}
