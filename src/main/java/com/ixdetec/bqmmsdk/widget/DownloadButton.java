package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download button of the store lists: a label, or a progress with its text while downloading
 * (state or mode 1).
 */
public class DownloadButton extends DownloadProgressButton {

	public DownloadButton(Context context) {
		super(context);
	}

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLabel(String label) {
		setCurrentText(label);
	}

	public void setButtonText(String text) {
		setCurrentText(text);
	}

	public void setMode(int mode) {
		setState(mode);
	}

	public void setProgressStyle(int style) {
		setState(style);
	}

	public void setProgress(String text, float percent) {
		setProgressText(text, percent);
	}

	public void setBorderColor(int color) {
		setStockColor(color);
	}

	public void setDownloadingTextColor(int color) {
		setProgressTextColor(color);
	}

	/**
	 * Back to the normal state with no progress.
	 */
	public void reset() {
		targetProgress = 0f;
		setProgressValue(0f);
		setState(NORMAL);
	}
}
