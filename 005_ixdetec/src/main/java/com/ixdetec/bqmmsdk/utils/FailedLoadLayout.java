/*
 * Builds a centered vertical panel in code, shown when a page fails to load, holding a failure
 * image, a grey message and a reload button. Both constructors run init. It creates each child
 * with a fixed id and records each id under a short name in a map. That map is stored as the
 * panel's tag, and the children are found again through it before the panel is added to this view.
 * messageView and reloadButton are public, so outside code can change the text or attach a reload
 * action.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;

import java.util.HashMap;
import java.util.Map;

public class FailedLoadLayout extends LinearLayout {

	private View layoutRoot;

	private ImageView imageView;
	public TextView messageView;
	public AnimDownloadProgressButton reloadButton;

	public FailedLoadLayout(Context context) {
		super(context);
		init();
	}

	public FailedLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Context context = getContext();
		// Maps short names to the ids set below; it becomes the panel's tag, and the lookups at
		// the end read ids only from it.
		Map<String, Integer> mMap = new HashMap<String, Integer>();

		LinearLayout layout1;
		{
			layout1 = new LinearLayout(context);
			// Ids 71000 to 71003 are fixed numbers used by the lookups below, so each must stay
			// unique within this panel.
			layout1.setId(71000);
			mMap.put("layout", 71000);
			layout1.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			layout1.setGravity(Gravity.CENTER);
			layout1.setOrientation(LinearLayout.VERTICAL);

			ImageView imageView1;
			{
				imageView1 = new ImageView(context);
				imageView1.setId(71001);
				mMap.put("imagefailed", 71001);
				// dip2px turns density-independent sizes into pixels, so the image is 120 by 90 dp
				// on any screen density.
				imageView1.setLayoutParams(new LinearLayout.LayoutParams(
						DensityUtils.dip2px(context, 120), DensityUtils.dip2px(
								context, 90)));
				imageView1.setBackgroundDrawable(com.ixdetec.bqmmsdk.codexml.DrawableFactory
						.loadDrawable("bqmm_failload.png", context));
				layout1.addView(imageView1);
			}
			TextView textView1;
			{
				textView1 = new TextView(context);
				textView1.setId(71002);
				mMap.put("txfailed", 71002);
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textParams.setMargins(DensityUtils.dip2px(context,
						5), DensityUtils.dip2px(
						context, 5), DensityUtils.dip2px(
						context, 5), DensityUtils.dip2px(
						context, 5));
				textView1.setLayoutParams(textParams);
				textView1.setGravity(Gravity.CENTER);
				textView1.setTextColor(0xffBCBCBC);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						18);
				textView1.setText(LoadStrings.LOAD_FAILED_MESSAGE);

				layout1.addView(textView1);
			}
			AnimDownloadProgressButton button1;
			{
				button1 = new AnimDownloadProgressButton(context);
				button1.setId(71003);
				mMap.put("btfailed", 71003);
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
						DensityUtils.dip2px(context, 80), DensityUtils.dip2px(
								context, 45));

				buttonParams.setMargins(DensityUtils.dip2px(context,
						5), DensityUtils.dip2px(
						context, 10), DensityUtils.dip2px(
						context, 5), DensityUtils.dip2px(
						context, 5));
				button1.setLayoutParams(buttonParams);
				button1.setGravity(Gravity.CENTER);
				button1.setTextColor(0xff36CAB6);
				button1.setBackgroundDrawable(com.ixdetec.bqmmsdk.codexml.DrawableFactory
						.createButtonBackground());
				// The button text size is passed in pixels converted from 16 dp, while the message
				// text above is set directly as 18 sp.
				button1.setButtonTextSize(DensityUtils.dip2px(context, 16));
				button1.setCurrentText(LoadStrings.RELOAD_LABEL);
				layout1.addView(button1);
			}
			layout1.setTag(mMap);
		}
		layoutRoot = layout1;

		@SuppressWarnings("unchecked")
		Map<String, Integer> mapTags = (Map<String, Integer>) layoutRoot
				.getTag();
		// findViewById searches layoutRoot's descendants; if a name were missing from the map, get
		// would return null and unboxing it would throw.
		imageView = (ImageView) layoutRoot.findViewById(mapTags
				.get("imagefailed"));
		messageView = (TextView) layoutRoot.findViewById(mapTags.get("txfailed"));
		reloadButton = (AnimDownloadProgressButton) layoutRoot.findViewById(mapTags
				.get("btfailed"));
		// Only this call attaches the built panel to this view; until then the fields point at
		// views that are not yet in it.
		addView(layoutRoot);

	}
}
