/*
 * Builds, in code, the keyboard cell for one unicode emoji: a RelativeLayout with a centered
 * TextView for the emoji and a hidden, centered ImageView. Both child ids go into a map set as the
 * root's tag, so an adapter can find them.
 */
package com.ixdetec.bqmmsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The keyboard cell of a unicode emoji: the emoji as text, and an image in its place for the
 * delete key. The tag maps keyboardUnicodeEmojiItemview and keyboardUnicodeImageview to their ids.
 */
public final class ViewFactory {

	public static View createUnicodeEmojiItemView(Context context) {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		RelativeLayout root = new RelativeLayout(context);
		// Sizes go through DensityUtils.dpToPxScaled and are rounded to whole pixels; AbsListView
		// params because the cell is a child of a list or grid.
		root.setLayoutParams(new AbsListView.LayoutParams(Math.round(DensityUtils.dpToPxScaled(50)),
				Math.round(DensityUtils.dpToPxScaled(60))));
		root.setGravity(Gravity.CENTER);

		TextView textView = new TextView(context);
		textView.setId(301989890);
		ids.put("keyboardUnicodeEmojiItemview", 301989890);
		// DIP units, unlike SP, ignore the user's font scale, so the emoji keeps its size inside
		// the fixed 50 by 60 cell.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		textView.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(textView, textLP);

		ImageView imageView = new ImageView(context);
		imageView.setId(301989891);
		ids.put("keyboardUnicodeImageview", 301989891);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Starts GONE, so a plain emoji cell shows only its text.
		imageView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(30)),
				Math.round(DensityUtils.dpToPxScaled(30)));
		imageLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(imageView, imageLP);

		root.setTag(ids);
		return root;
	}
}
