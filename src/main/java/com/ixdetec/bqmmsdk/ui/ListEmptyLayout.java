/*
 * Builds, entirely in code, a white vertical screen: a title bar view on top, then a container
 * holding a hint text above a custom list view. Every child is created in the constructor and
 * exposed through a final public field, so callers fill the list and change the hint by using
 * those fields directly.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.widget.view.CustomListView;

public final class ListEmptyLayout extends LinearLayout {

	public final CustomListView listView;
	public final View progressView;
	public final TextView emptyText;

	public ListEmptyLayout(Context context) {
		this(context, null);
	}

	/**
	 * Reached only through the one-argument constructor; the attributeSet argument is not passed
	 * on, because super always receives null.
	 */
	private ListEmptyLayout(Context context, AttributeSet attributeSet) {
		super(context, null);

		// root layout params
		LayoutParams layoutParams = new LayoutParams(-1, -1);
		setBackgroundColor(Color.WHITE);
		setOrientation(1);
		setLayoutParams(layoutParams);

		// create and add title bar layout
		this.progressView = TitleBarLayout.createTitleBarView(context);
		this.progressView.setId(0x24000001);
		addView(this.progressView);

		// create list view container
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(1);
		// The container matches the parent's width (-1) and wraps its content's height (-2).
		LayoutParams layoutParams1 =
				new LayoutParams(-1, -2);
		layout.setLayoutParams(layoutParams1);

		// create text view
		emptyText = new TextView(context);
		LayoutParams layoutParams3 =
				new LayoutParams(-1, -2);
		// 5dp padding on every side, then margins of 15dp left, 10dp top and 5dp right and bottom;
		// dpToPxScaled yields a float, so each value is rounded to whole pixels.
		emptyText.setPadding(Math.round(DensityUtils.dpToPxScaled(5f)),
				Math.round(DensityUtils.dpToPxScaled(5f)),
				Math.round(DensityUtils.dpToPxScaled(5f)),
				Math.round(DensityUtils.dpToPxScaled(5f)));
		layoutParams3.setMargins(Math.round(DensityUtils.dpToPxScaled(15f)),
				Math.round(DensityUtils.dpToPxScaled(10f)),
				Math.round(DensityUtils.dpToPxScaled(5f)),
				Math.round(DensityUtils.dpToPxScaled(5f)));
		this.emptyText.setText(ResourceHolder.StringIds.LIST_HINT_TEXT);
		this.emptyText.setTextColor(0xFFBCBCBC);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the 17 scales with the user's font size
		// setting.
		this.emptyText.setTextSize(2, 17f);
		this.emptyText.setLayoutParams(layoutParams3);
		layout.addView(this.emptyText);

		// create list view
		this.listView = new CustomListView(context,
				620756997);
		this.listView.setId(0x24000003);
		LayoutParams layoutParams2 = new LayoutParams(-1, -1);
		this.listView.setPadding(Math.round(DensityUtils.dpToPxScaled(5f)),
				Math.round(DensityUtils.dpToPxScaled(5f)),
				Math.round(DensityUtils.dpToPxScaled(5f)),
				Math.round(DensityUtils.dpToPxScaled(5f)));
		// The list has 15dp margins on both sides, unlike the hint's 15dp left and 5dp right.
		layoutParams2.setMargins(Math.round(DensityUtils.dpToPxScaled(15f)),
				Math.round(DensityUtils.dpToPxScaled(5f)),
				Math.round(DensityUtils.dpToPxScaled(15f)),
				Math.round(DensityUtils.dpToPxScaled(5f)));
		// A zero divider height removes the gaps between rows.
		this.listView.setDividerHeight(0);
		this.listView.setVerticalScrollBarEnabled(false);
		this.listView.setLayoutParams(layoutParams2);
		layout.addView(this.listView);

		// add listview container
		addView(layout);
	}
}
