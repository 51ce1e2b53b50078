/*
 * Builds a vertical cell with 4dp padding, in which the image fills whatever height the one-line
 * caption leaves. Callers load the picture through getImageView and set the caption with
 * setEmojiText. reset clears the picture and brings back full opacity, which undoes a dim from
 * onClicked that has not finished.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sticker cell: the image over its text. A tap gives a short press feedback.
 */
public class EmojiCellView extends LinearLayout {

	private final ImageView imageView;
	private final TextView textView;

	public EmojiCellView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 4dp to pixels; at density 2 this gives 8px on every side.
		int padding = Math.round(4 * density);
		setPadding(padding, padding, padding, padding);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A zero height with weight 1 gives the image all the height left over once the caption
		// has been measured.
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setTextSize(11);
		textView.setTextColor(Color.parseColor("#8f8f8f"));
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ImageView getImageView() {
		return imageView;
	}

	public String getPlaceholder() {
		return "bqmm_emoji_loading";
	}

	public void setEmojiText(String text) {
		textView.setText(text);
		// A null or empty caption is GONE rather than blank, so it frees its row and the image
		// takes the full height.
		textView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
	}

	public void reset() {
		imageView.setImageDrawable(null);
		imageView.setAlpha(1f);
	}

	/**
	 * Dims the image for a moment.
	 */
	public void onClicked() {
		imageView.setAlpha(0.5f);
		// The image fades from half opacity back to full over 200ms.
		imageView.animate().alpha(1f).setDuration(200).start();
	}
}
