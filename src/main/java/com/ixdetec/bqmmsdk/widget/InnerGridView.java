package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid that shows all its rows inside a scrolling page, and reports the touched cell after a
 * long press (-1 when released).
 */
public class InnerGridView extends EmojiGridView {

	public interface OnCheckChangeListener {
		void onCheckChanged(int position);
	}

	public InnerGridView(Context context) {
		super(context);
	}

	public InnerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckChangeListener(final OnCheckChangeListener listener) {
		setOnPreviewListener(listener == null ? null : new OnPreviewListener() {
			@Override
			public void onPreview(int position) {
				listener.onCheckChanged(position);
			}
		});
	}

	public void markLongPress() {
		startPreview();
	}

	/**
	 * Drops the selection highlight of the long-pressed cell; the finger is then followed as in
	 * markLongPress.
	 */
	public void clearSelection() {
		setSelection(INVALID_POSITION);
		startPreview();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
