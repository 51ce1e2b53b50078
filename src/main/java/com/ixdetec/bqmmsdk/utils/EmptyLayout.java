/*
 * The constructor builds a white frame holding a centered vertical column of a progress bar over a
 * grey message. setLoadState shows the layout, shows the bar only while loading, picks the message
 * and sets clickEnabled; the click listener set in the constructor is handed this layout.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;

/**
 * Covers a page while its data loads (state 2), or tells that the network failed (1) or that
 * there is nothing (3); a tap then retries when enabled.
 */
public class EmptyLayout extends FrameLayout {

	public static final int NETWORK_ERROR = 1;
	public static final int NETWORK_LOADING = 2;
	public static final int NODATA = 3;

	/**
	 * Package-visible along with clickListener; false only while in the loading state.
	 */
	boolean clickEnabled = true;
	View.OnClickListener clickListener;
	private final ProgressBar progressBar;
	private final TextView messageView;
	private int loadState = NETWORK_LOADING;

	public EmptyLayout(Context context) {
		this(context, null);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		content.addView(progressBar);
		messageView = new TextView(context);
		messageView.setTextColor(Color.parseColor("#8f8f8f"));
		messageView.setGravity(Gravity.CENTER);
		content.addView(messageView);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new EmptyLayoutClickListener(this));
		// Starts in the loading state, so a new layout shows the spinner with clickEnabled false.
		setLoadState(NETWORK_LOADING);
	}

	public void setLoadState(int state) {
		loadState = state;
		setVisibility(VISIBLE);
		progressBar.setVisibility(state == NETWORK_LOADING ? VISIBLE : GONE);
		if (state == NETWORK_LOADING) {
			messageView.setText(ResourceHolder.strings.loading);
			clickEnabled = false;
		} else if (state == NETWORK_ERROR) {
			messageView.setText(ResourceHolder.strings.pageLoadFailed);
			clickEnabled = true;
		} else {
			messageView.setText(ResourceHolder.strings.noDataRetry);
			clickEnabled = true;
		}
	}

	public int getLoadState() {
		return loadState;
	}

	/**
	 * Only stored here; the layout's own taps go to the listener set in the constructor.
	 */
	public void setOnLayoutClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Hides the layout; the next setLoadState call makes it visible again.
	 */
	public void dismiss() {
		setVisibility(GONE);
	}
}
