/*
 * Builds, in code, the views of the sticker store's lists and pages: the title bar taken from
 * LayoutFactory, a grey category header with a shop icon and a title, and a package row with a
 * cover, a new badge, a download button and a text column. Each builder gives its children fixed
 * ids, records them in a name-to-id map and sets that map as the root's tag, which is how callers
 * later find the children. Sizes are given in dp and turned into pixels through
 * DensityUtils.dip2px.
 */
package com.ixdetec.bqmmsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.widget.DownloadButton;

import java.util.HashMap;
import java.util.Map;

/**
 * The title bar of the store pages, and the store list's category header and package row. Each
 * root's tag maps the names of its children to their ids.
 */
public final class HeaderBarFactory {

	/**
	 * Hands the title bar wholly to LayoutFactory; nothing is added here.
	 */
	public static View create(Context context) {
		return LayoutFactory.createTitleBar(context);
	}

	public static View createCategoryItemView(Context context) {
		// Filled as each child gets its id and set as the root's tag at the end, so an adapter can
		// find children by key; keys must be matched exactly as written.
		Map<String, Integer> ids = new HashMap<String, Integer>();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setBackgroundColor(0xfff5f5f5);
		// AbsListView params, because a ListView expects them on the rows it lays out; the header
		// is a fixed 40 dp high with 14 dp side padding.
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 40)));
		root.setPadding(DensityUtils.dip2px(context, 14), 0, DensityUtils.dip2px(context, 14), 0);

		ImageView icon = new ImageView(context);
		icon.setId(0x1F000101);
		ids.put("groupItemImageViewDTIcon", icon.getId());
		icon.setImageDrawable(BqmmDrawables.getDrawable("dt_icon_shop.png", context));
		LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 20),
				DensityUtils.dip2px(context, 20));
		iconLP.rightMargin = DensityUtils.dip2px(context, 8);
		root.addView(icon, iconLP);

		TextView title = new TextView(context);
		title.setId(0x1F000102);
		ids.put("groupItmeTextViewTitle", title.getId());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		title.setTextColor(0xff9a9a9a);
		root.addView(title);

		root.setTag(ids);
		return root;
	}

	public static View createPackageItemView(Context context) {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		// The cover sits at the left, the download button at the right, and a text column fills
		// what lies between them.
		RelativeLayout root = new RelativeLayout(context);
		root.setId(0x1F000201);
		ids.put("listItemRoot", root.getId());
		root.setBackgroundColor(Color.WHITE);
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		int padding = DensityUtils.dip2px(context, 14);
		root.setPadding(padding, DensityUtils.dip2px(context, 10), padding, DensityUtils.dip2px(context, 10));

		ImageView image = new ImageView(context);
		image.setId(0x1F000202);
		ids.put("listItemImageView", image.getId());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 63),
				DensityUtils.dip2px(context, 63));
		imageLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageLP.addRule(RelativeLayout.CENTER_VERTICAL);
		root.addView(image, imageLP);

		ImageView newEmoji = new ImageView(context);
		newEmoji.setId(0x1F000203);
		ids.put("listItemImageViewNewEmoji", newEmoji.getId());
		newEmoji.setImageDrawable(BqmmDrawables.getDrawable("new3x.png", context));
		newEmoji.setVisibility(View.GONE);
		RelativeLayout.LayoutParams newLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 30),
				DensityUtils.dip2px(context, 30));
		// Both rules point at the image's id, which must already be set, so the badge overlaps the
		// cover's top-left corner; it starts hidden for the adapter to show.
		newLP.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
		newLP.addRule(RelativeLayout.ALIGN_TOP, image.getId());
		root.addView(newEmoji, newLP);

		DownloadButton button = new DownloadButton(context);
		button.setId(0x1F000204);
		ids.put("listItemButtonDownload", button.getId());
		button.setGravity(Gravity.CENTER);
		button.setBackgroundDrawable(BqmmDrawables.createDownloadButtonBackground());
		RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 65),
				DensityUtils.dip2px(context, 35));
		buttonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLP.addRule(RelativeLayout.CENTER_VERTICAL);
		root.addView(button, buttonLP);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// The MATCH_PARENT width is narrowed by RIGHT_OF the image and LEFT_OF the button, so long
		// text stops before the button instead of running under it; both rules need the ids set
		// above.
		RelativeLayout.LayoutParams contentLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLP.addRule(RelativeLayout.RIGHT_OF, image.getId());
		contentLP.addRule(RelativeLayout.LEFT_OF, button.getId());
		contentLP.addRule(RelativeLayout.CENTER_VERTICAL);
		contentLP.setMargins(DensityUtils.dip2px(context, 10), 0, DensityUtils.dip2px(context, 10), 0);
		root.addView(content, contentLP);

		TextView title = new TextView(context);
		title.setId(0x1F000205);
		ids.put("listItemTextViewTitle", title.getId());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setTextColor(0xff303030);
		// Only the title is held to one line; the introduction below may wrap.
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		content.addView(title);

		TextView intro = new TextView(context);
		intro.setId(0x1F000206);
		ids.put("listItemTextViewIntroduction", intro.getId());
		intro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		intro.setTextColor(0xffbcbcbc);
		content.addView(intro);

		TextView time = new TextView(context);
		time.setId(0x1F000207);
		ids.put("listItemTextViewTime", time.getId());
		time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		time.setTextColor(0xff9a9a9a);
		// GONE takes no space, so by default the column holds only the title and the introduction.
		time.setVisibility(View.GONE);
		content.addView(time);

		root.setTag(ids);
		return root;
	}
}
