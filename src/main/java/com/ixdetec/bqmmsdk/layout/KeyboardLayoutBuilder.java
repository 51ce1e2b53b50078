/*
 * Builds the keyboard as a RelativeLayout 240dp high. A 40dp white bar is pinned to the bottom,
 * holding the store button on the left and the tab strip to its right. A 1-pixel grey divider sits
 * above the bar, and the ViewPager fills the space above the divider. Ids come from
 * View.generateViewId, and four of them are recorded by name in a map set as the root's tag. The
 * bar and the store button get their ids before any rule refers to them, because ABOVE and
 * RIGHT_OF rules need those ids.
 */
package com.ixdetec.bqmmsdk.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.keyboard.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the keyboard: the pager of tabs above a bar with the store button and the tab strip. The
 * root's tag maps the child names to their ids.
 */
public final class KeyboardLayoutBuilder {

	public static View build(Context context) {
		// dp values are converted by hand as round(dp * density). For example, at density 2.0 the
		// root is 480px and the bar is 80px.
		float density = context.getResources().getDisplayMetrics().density;
		Map<String, Integer> ids = new HashMap<String, Integer>();

		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(240 * density)));
		root.setBackgroundColor(Color.parseColor("#f6f6f6"));

		RelativeLayout bottomBar = new RelativeLayout(context);
		// The bar needs an id because the divider's ABOVE rule refers to it.
		bottomBar.setId(View.generateViewId());
		bottomBar.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Math.round(40 * density));
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(bottomBar, barParams);

		RelativeLayout storeButton = new RelativeLayout(context);
		// The store button's id is the anchor of the tab strip's RIGHT_OF rule.
		storeButton.setId(View.generateViewId());
		RelativeLayout.LayoutParams storeParams = new RelativeLayout.LayoutParams(Math.round(50 * density),
				LayoutParams.MATCH_PARENT);
		storeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomBar.addView(storeButton, storeParams);
		ids.put("keyboardButtonStore", storeButton.getId());

		ImageView storeIcon = new ImageView(context);
		storeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		storeIcon.setImageDrawable(DrawableFactory.loadAssetDrawable("dt_icon_shop.png", context));
		// An 8dp padding on every side, with CENTER_INSIDE, keeps the shop icon scaled down inside
		// the 50dp-wide button without cropping.
		int padding = Math.round(8 * density);
		storeIcon.setPadding(padding, padding, padding, padding);
		storeButton.addView(storeIcon, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ImageView newBadge = new ImageView(context);
		newBadge.setId(View.generateViewId());
		newBadge.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_new3x.png", context));
		// The badge starts GONE. When shown, it is a 16dp square in the store button's top-right
		// corner.
		newBadge.setVisibility(View.GONE);
		RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(Math.round(16 * density),
				Math.round(16 * density));
		badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		storeButton.addView(newBadge, badgeParams);
		ids.put("keyboardImageViewEmojiNew", newBadge.getId());

		PagerSlidingTabStrip tabStrip = new PagerSlidingTabStrip(context);
		tabStrip.setId(View.generateViewId());
		RelativeLayout.LayoutParams stripParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		stripParams.addRule(RelativeLayout.RIGHT_OF, storeButton.getId());
		bottomBar.addView(tabStrip, stripParams);
		ids.put("pagerSlidingTabStrip", tabStrip.getId());

		View divider = new View(context);
		divider.setId(View.generateViewId());
		divider.setBackgroundColor(Color.parseColor("#dddddd"));
		// The divider's height is a literal 1 pixel, not scaled by density.
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		root.addView(divider, dividerParams);

		ViewPager viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The pager spans from the top down to the divider. For example, at density 2.0 it gets
		// 480 - 80 - 1 = 399px.
		pagerParams.addRule(RelativeLayout.ABOVE, divider.getId());
		root.addView(viewPager, pagerParams);
		ids.put("keyboardParentViewPager", viewPager.getId());

		// Only the store button, badge, tab strip and pager are named in the tag. The bar and
		// divider are not.
		root.setTag(ids);
		return root;
	}
}
