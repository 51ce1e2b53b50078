/*
 * Overlay view that shows a loading spinner, an error or empty icon with a message, or hides
 * itself, and tracks which one in the state field. It inflates its content through LayoutFactory
 * and starts in the loading state. Taps on the whole layout or on the icon go to retryListener,
 * but only while retryEnabled is set. showState sets that flag for the error and empty states and
 * clears it for loading.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.StringUtils;
import com.ixdetec.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.resourceutil.ResourceStrings.Strings;

import java.util.Map;

/**
 * Class Name:				ErrorLayout
 * Function: 				The custom view to show errors when retrieving or loading contents.
 *
 */
public class ErrorLayout extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Starts as the loading code, which matches the showState call in initViews.
	 */
	private int state=2;
	private static final int STATE_SHOWN=1;
	private static final int STATE_LOADING=2;
	private static final int STATE_EMPTY=3;
	/**
	 * The hide code is the only public one; the other codes are private to this class.
	 */
	public static final int STATE_HIDE=4;
	private boolean retryEnabled = true;
	private String errorMessage = "";
	
	public ErrorLayout(Context context) {
		super(context);
		initViews();
	}
	
	private TextView errorText;
	public ImageView imageView;
	private ProgressBar progressBar;
	private View contentView;
	
	private void initViews() {
		contentView = LayoutFactory.createErrorPage(getContext());
		// The inflated page keeps a map of view names to ids in its tag.
		Map resIds = (Map) contentView.getTag();

		imageView = (ImageView) contentView.findViewById((Integer)resIds.get("errorLayoutImageView"));
		errorText = (TextView) contentView.findViewById((Integer)resIds.get("errorLayoutTextView"));
		progressBar = (ProgressBar) contentView.findViewById((Integer)resIds.get("errorLayoutProgress"));
		
		setBackgroundColor(Color.WHITE);
		setOnClickListener(this);
		showState(STATE_LOADING);
		// The icon gets its own listener with the same guard as the layout's, because once a child
		// has a click listener it handles its own taps.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryEnabled && retryListener != null) {
					retryListener.onClick(v);
				}
			}
		});
		addView(contentView);
	}
	
	private OnClickListener retryListener;
	
	@Override
	public void onClick(View v) {
		if (retryEnabled && retryListener != null) {
			retryListener.onClick(v);
		}
	}
	
	public void hide() {
		state=STATE_HIDE;
		setVisibility(View.GONE);
	}
	
	public void refreshMessage() {
		// An empty errorMessage falls back to the default empty text.
		if (StringUtils.isEmpty(errorMessage)) {
			errorText.setText(Strings.EMPTY_MESSAGE);
		} else {
			errorText.setText(errorMessage);
		}
	}
	
	@SuppressLint("NewApi")
	public void showState(int state) {
		// Every code makes the view visible first; unknown codes do nothing more.
		setVisibility(View.VISIBLE);
		switch (state) {
		case STATE_SHOWN:
			this.state = STATE_SHOWN;
			// The icon depends on connectivity: a network icon when offline and a generic failure
			// icon otherwise; the message text is left as it was.
			if (NetworkUtils.isNetworkUnavailable(getContext())) {
				imageView.setBackgroundDrawable(BqmmDrawables.getDrawable("bqmm_page_icon_network.png", getContext()));			
			} else {
				imageView.setBackgroundDrawable(BqmmDrawables.getDrawable("bqmm_failload.png", getContext()));
			}
			imageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			retryEnabled = true;
			break;

		case STATE_LOADING:
			this.state = STATE_LOADING;
			progressBar.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			errorText.setText(Strings.LOADING_MESSAGE);
			// Taps during loading do nothing.
			retryEnabled = false;
			break;
		case STATE_EMPTY:
			this.state=STATE_EMPTY;
			imageView.setBackgroundDrawable(BqmmDrawables.getDrawable("bqmm_page_icon_empty.png", getContext()));			
			imageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// Shows errorMessage, or the default empty text when errorMessage is empty.
			refreshMessage();
			retryEnabled = true;
			break;
		case STATE_HIDE:
			// The view was just made visible above, and ends up hidden.
			hide();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Hiding from outside through setVisibility also records the hide code, so state stays in
		// step with visibility; other visibilities keep the current state.
		if (visibility == View.GONE) {
			state=STATE_HIDE;
		}
		super.setVisibility(visibility);
	}
}
