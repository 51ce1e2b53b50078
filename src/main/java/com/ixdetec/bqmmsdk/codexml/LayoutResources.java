/*
 * Builds a keyboard tab page in code with no layout resource: a ViewPager over a row of dots. Both
 * children get generated ids, and the name-to-id map on the root's tag lets callers find them
 * afterwards.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * The page of a keyboard tab: a pager of grids over a row of dots. The tag maps
 * "frag_pager_face" and "frag_point" to their ids.
 */
public final class LayoutResources {

	public static View createFacePageLayout(Context context) {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ViewPager pager = new ViewPager(context);
		// generateViewId needs API level 17 or later and returns an id that does not clash with
		// aapt-generated resource ids.
		pager.setId(View.generateViewId());
		ids.put("frag_pager_face", pager.getId());
		// Height 0 with weight 1 gives the pager all the height the dot row leaves.
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		RadioGroup points = new RadioGroup(context);
		points.setOrientation(LinearLayout.HORIZONTAL);
		points.setGravity(Gravity.CENTER);
		points.setId(View.generateViewId());
		ids.put("frag_point", points.getId());
		// Converts 16 dp to pixels; at density 2.0 this is 32 px, and Math.round handles densities
		// that give a fraction.
		int height = Math.round(16 * context.getResources().getDisplayMetrics().density);
		root.addView(points, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		root.setTag(ids);
		return root;
	}

	public static View getLayout(Context context) {
		return createFacePageLayout(context);
	}
}
