/*
 * Builds a title bar from the supplied config, which sets its background colour, height in dp,
 * text colour and text size in sp. A logo sits on the left, a single-line centred title in the
 * middle, and an empty right-aligned container at the right; the logo container and title are
 * exposed as public fields so callers can change them after construction.
 */
package com.valnezo.sdk.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.helper.ImageDefaults;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.visible.config.TitleBarConfig;

public class VideoTitleBar extends RelativeLayout {

	public final LinearLayout iconContainer;
	public final TextView titleText;

	public VideoTitleBar(Context context, TitleBarConfig visibleConfig) {
		super(context);

		setBackgroundColor(visibleConfig.getBackgroundColor());
		// The config height is in dp and is converted to pixels; the bar always spans the full
		// parent width.
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context,
                visibleConfig.getHeight())));

		// The 40×30 dp box has 10 dp of left padding, so the logo stretched inside it gets about
		// 30 dp of width, vertically centred in the bar.
		iconContainer = new LinearLayout(context);
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(
				DisplayUtils.dpToPx(context, 40), DisplayUtils.dpToPx(context, 30));
		containerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		containerLp.addRule(RelativeLayout.CENTER_VERTICAL);
		iconContainer.setPadding(DisplayUtils.dpToPx(context, 10), 0, 0, 0);
		iconContainer.setLayoutParams(containerLp);

		ImageView logoWebview = new ImageView(context);
		logoWebview.setBackgroundResource(ImageDefaults.getInstance().titleLogoResId);
		logoWebview.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		logoLp.gravity = Gravity.CENTER_VERTICAL;
		logoWebview.setLayoutParams(logoLp);
		iconContainer.addView(logoWebview);
		addView(iconContainer);

		titleText = new TextView(context);
		RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		textLp.addRule(RelativeLayout.CENTER_VERTICAL);
		textLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		titleText.setTextColor(visibleConfig.getTextColor());
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, visibleConfig.getTextSize());

		titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A marquee only scrolls while its TextView is focused or selected, so the title is made
		// focusable, including in touch mode; single-line text is also required for the marquee.
		titleText.setFocusable(true);
		titleText.setFocusableInTouchMode(true);
		titleText.setGravity(Gravity.CENTER);
		titleText.setSingleLine();

		titleText.setLayoutParams(textLp);
		addView(titleText);

		// No child is added here; the container keeps a 15 dp right margin and is centred
		// vertically.
		FrameLayout closeButtonContainer = new FrameLayout(context);
		RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
		closeLp.setMargins(0, 0, DisplayUtils.dpToPx(context, 15), 0);
		closeButtonContainer.setLayoutParams(closeLp);
		addView(closeButtonContainer);
	}

}
