/*
 * Builds in code a full-size panel with a centered column: a stacked area holding a hidden failure
 * image and a progress spinner, with a two-line text below it. The constructor finds the children
 * through ids kept in a map set as the root's tag, then calls showLoading, so a new view starts
 * visible with the spinner and the loading text. state and enabled are the view's flags:
 * showLoading sets state to 2 and clears enabled, while hide and any setVisibility(GONE) set state
 * to 4. The failure image's click handler acts only while enabled is true.
 */
package com.ixdetec.bqmmsdk.loader.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.resourceutil.TextResources;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;

import java.util.HashMap;
import java.util.Map;

public final class LoadErrorView extends LinearLayout implements View.OnClickListener {
	private View rootView;
	/**
	 * Starts at 2, the same value showLoading sets.
	 */
	private int state = 2;
	/**
	 * Cleared by showLoading; the failure image's click handler checks it before doing anything.
	 */
	private boolean enabled = true;

	private ImageView errorImage;
	private TextView errorText;
	private String message = "";

	private ProgressBar progressBar;

	@Override
	public final void onClick(View v) {
	}

	public final void hide() {
		// setVisibility below also sets state to 4 for GONE, so hide and a direct
		// setVisibility(GONE) leave the same state.
		this.state = 4;
		this.setVisibility(View.GONE);
	}

	public final void showLoading(int indicator) {
		this.setVisibility(View.VISIBLE);
		this.state = 2;

		// Only the spinner is shown while loading: the image is hidden and enabled goes false, so
		// image taps are ignored.
		this.progressBar.setVisibility(View.VISIBLE);
		this.errorImage.setVisibility(View.GONE);
		this.errorText.setText(TextResources.StringIds.loading);

		this.enabled = false;
	}

	public LoadErrorView(Context context) {
		super(context);
		Context c = this.getContext();
		Map<String, Object> labelMap = new HashMap();

		RelativeLayout loadErrorLayoutView = new RelativeLayout(c);
		final int errorLayoutRoot = 587202561;

		loadErrorLayoutView.setId(errorLayoutRoot);
		labelMap.put("errorLayoutRoot", errorLayoutRoot);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
		loadErrorLayoutView.setBackgroundColor(-1315861);
		loadErrorLayoutView.setLayoutParams(params);

		LinearLayout vLinearLayout = new LinearLayout(c);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-2, -2);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		vLinearLayout.setOrientation(VERTICAL);
		vLinearLayout.setLayoutParams(params2);

		RelativeLayout relativeLayout = new RelativeLayout(c);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params3.gravity = Gravity.CENTER_HORIZONTAL;
		relativeLayout.setLayoutParams(params3);

		ImageView errorImageView = new ImageView(c);
		final int errorLayoutImageView = 587202562;
		errorImageView.setId(errorLayoutImageView);
		labelMap.put("errorLayoutImageView", errorLayoutImageView);

		final ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
		errorImageView.setContentDescription(null);
		errorImageView.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_failload.png", c));
		// The image starts hidden; showLoading hides it again on every call.
		errorImageView.setVisibility(8);
		errorImageView.setLayoutParams(layoutParams);
		relativeLayout.addView(errorImageView);

		ProgressBar progressBar = new ProgressBar(c);
		final int errorLayoutProgress = 587202563;
		progressBar.setId(errorLayoutProgress);
		labelMap.put("errorLayoutProgress", errorLayoutProgress);

		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(30.0f)), Math.round(DensityUtils.dpToPxScaled(30.0f)));
		progressParams.addRule(14);
		progressBar.setLayoutParams(progressParams);
		relativeLayout.addView(progressBar);

		vLinearLayout.addView(relativeLayout);

		TextView errorTextView = new TextView(c);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(-2, -2);
		params4.gravity = Gravity.CENTER;
		errorTextView.setGravity(Gravity.CENTER_HORIZONTAL);

		final int errorLayoutTextView = 587202564;
		errorTextView.setId(errorLayoutTextView);
		labelMap.put("errorLayoutTextView", errorLayoutTextView);

		params4.setMargins(0, Math.round(DensityUtils.dpToPxScaled(10.0f)), 0, 0);
		// Two lines are always reserved, so the text area keeps one height whichever message is
		// shown.
		errorTextView.setLines(2);

		errorTextView.setTextColor(-4408132);
		errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		errorTextView.setLayoutParams(params4);
		vLinearLayout.addView(errorTextView);

		loadErrorLayoutView.addView(vLinearLayout);
		loadErrorLayoutView.setTag(labelMap);

		this.rootView = loadErrorLayoutView;
		Map<String, Integer> tags = (Map) this.rootView.getTag();
		// These lookups must come before showLoading, which reads all three fields.
		this.errorImage = (ImageView) this.rootView.findViewById((Integer) tags.get("errorLayoutImageView"));
		this.errorText = (TextView) this.rootView.findViewById((Integer) tags.get("errorLayoutTextView"));
		this.progressBar = (ProgressBar) this.rootView.findViewById((Integer) tags.get("errorLayoutProgress"));

		this.setBackgroundColor(-1);
		this.setOnClickListener(this);
		// The constructor ends in the loading presentation, with state 2 and enabled false.
		this.showLoading(2);

		errorImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enabled) {
					// No retry listener is held, so nothing is forwarded
					OnClickListener listener = null;
					if (listener != null) {
						listener.onClick(v);
					}
				}

			}
		});

		this.addView(this.rootView);
	}

	/**
	 * Overridden so that every path to GONE, including calls from outside, records state 4; other
	 * visibility values leave state unchanged.
	 */
	@Override
	public final void setVisibility(int visibility) {
		if (visibility == View.GONE) {
			this.state = 4;
		}

		super.setVisibility(visibility);
	}
}
