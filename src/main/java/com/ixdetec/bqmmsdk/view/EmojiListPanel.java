/*
 * Builds a full-height white panel, using a vertical LinearLayout. A header bar from
 * HeaderBarFactory sits on top, and below it a column holds a fixed title text above an
 * EmojiListView. All three children are created once in the constructor and exposed as public
 * final fields for the caller to fill and wire up. The panel itself adds no behaviour beyond this
 * layout.
 */
package com.ixdetec.bqmmsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.resourceutil.strings.StringKeys;
import com.ixdetec.bqmmsdk.widget.list.EmojiListView;

public class EmojiListPanel extends LinearLayout {

	public final View statusBar;
	public final TextView titleView;
	public final EmojiListView listView;

	/**
	 * Delegates with no attributes, for construction from code.
	 */
	public EmojiListPanel(Context context) {
		this(context, null);
	}

	/**
	 * The AttributeSet goes to the LinearLayout super constructor, so standard attributes from a
	 * layout file are applied there. The rest of the setup is the same for both constructors.
	 */
	public EmojiListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// These MATCH_PARENT params on the panel itself only last if a parent adds it without
		// params of its own. An addView call that passes explicit params replaces them.
		LayoutParams layoutParams = new LayoutParams(-1, -1);
		setBackgroundColor(0xffffffff);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(layoutParams);

		statusBar = HeaderBarFactory.create(context);
		// Fixed literal ids are used here, not IdGenerator. Anything that finds these views by id
		// has to use the same values.
		statusBar.setId(603979777);
		addView(statusBar);

		LinearLayout linearLayout1 = new LinearLayout(context);
		{
			linearLayout1.setOrientation(LinearLayout.VERTICAL);
			linearLayout1.setLayoutParams(new LayoutParams(-1, -2));

			titleView = new TextView(context);
			{
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
				titleView.setPadding(DensityUtil.dp2px(5f), DensityUtil.dp2px(5f), DensityUtil.dp2px(5f), DensityUtil.dp2px(5f));
				layoutParams2.setMargins(DensityUtil.dp2px(15f), DensityUtil.dp2px(10f), DensityUtil.dp2px(5f), DensityUtil.dp2px(5f));
				titleView.setText(StringKeys.listTitleText);
				titleView.setTextColor(0xffbcbcbc);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				titleView.setLayoutParams(layoutParams2);
			}
			linearLayout1.addView(titleView);

			listView = new EmojiListView(context, 620756997);
			{
				listView.setId(603979779);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -1);
				listView.setPadding(DensityUtil.dp2px(5f), DensityUtil.dp2px(5f), DensityUtil.dp2px(5f), DensityUtil.dp2px(5f));
				// The 15 dp side margins plus the 5 dp padding put the list content 20 dp in from
				// each panel edge. Above the list, the title's 5 dp bottom margin, the 5 dp top
				// margin here and the 5 dp padding add up to 15 dp of space.
				layoutParams2.setMargins(DensityUtil.dp2px(15f), DensityUtil.dp2px(5f), DensityUtil.dp2px(15f), DensityUtil.dp2px(5f));
				// Zero divider height, so rows sit with no gap beyond the list's own padding.
				listView.setDividerHeight(0);
				listView.setVerticalScrollBarEnabled(false);
				listView.setLayoutParams(layoutParams2);
			}
			linearLayout1.addView(listView);
		}
		addView(linearLayout1);
	}
}
