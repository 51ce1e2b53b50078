/*
 * Builds the emoji package sort page as a full-size white vertical column. The title bar comes
 * from LayoutFactory, and a hidden right-aligned text is added to it under id 104. A grey hint
 * line follows, and a hidden SortableListView takes the rest of the height.
 */
package com.ixdetec.bqmmsdk.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.widget.sortable.SortableListView;

import java.util.Map;

/**
 * The package sort page: the title bar (root, whose tag maps the names of its children to ids,
 * with the Done text on the right), a hint line and the sortable list.
 */
public class EmojiPackageSortLayout extends LinearLayout {

	public View root;
	public TextView tipText;
	public SortableListView sortListView;

	public EmojiPackageSortLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		root = LayoutFactory.createTitleBar(context);
		root.setId(1000);
		// The cast assumes the title bar's tag is a mutable name-to-id map. Registering 104 under
		// titleViewTextViewSort lets name-based lookups find the added text.
		Map<String, Integer> ids = (Map<String, Integer>) root.getTag();
		TextView sortText = new TextView(context);
		sortText.setId(104);
		ids.put("titleViewTextViewSort", 104);
		sortText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		sortText.setGravity(Gravity.CENTER);
		sortText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams sortLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		sortLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The 15dp right margin is converted to pixels, so the text sits inset from the bar's
		// right edge.
		sortLP.setMargins(0, 0, DensityUtils.dip2px(context, 15), 0);
		sortText.setLayoutParams(sortLP);
		((RelativeLayout) root).addView(sortText);
		addView(root);

		tipText = new TextView(context);
		tipText.setId(1001);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipText.setTextColor(0xffbcbcbc);
		tipText.setPadding(DensityUtils.dip2px(context, 14), DensityUtils.dip2px(context, 10),
				DensityUtils.dip2px(context, 14), DensityUtils.dip2px(context, 10));
		addView(tipText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		sortListView = new SortableListView(context);
		sortListView.setId(1002);
		sortListView.setVisibility(View.GONE);
		// Added last with MATCH_PARENT height, the list gets whatever height remains below the
		// title bar and the hint line.
		addView(sortListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
