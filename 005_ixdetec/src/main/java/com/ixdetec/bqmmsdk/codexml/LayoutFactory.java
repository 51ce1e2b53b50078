/*
 * Builds Android view trees in code for four screens and cells: a package detail page with a
 * scrolling body, a grid item cell, a horizontal item cell, and a single emoji detail page. Each
 * builder creates its root, gives the children a caller will need a fixed integer id, records
 * name-to-id pairs in a HashMap, and stores that map as the root's tag, so a caller can read the
 * tag and find children by name with findViewById. Dimensions are mostly converted from dp with
 * DensityUtils.dip2px against the passed Context. The title bar and some drawables come from
 * TitleLayoutFactory and DrawableFactory.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.bqmmsdk.widget.GifMovieView;
import com.ixdetec.bqmmsdk.widget.InnerGridView;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields or instance members: each builder is static and starts from a fresh map and fresh
 * views, so separate calls never share state.
 */
public final class LayoutFactory {


    @SuppressLint("NewApi")
    private static View createDetailLayout(Context context) {
        // Maps a view name to the id set on that view. Keys are the strings a caller must use, and
        // ids must stay unique within this tree because findViewById returns the first match.
        Map<String, Integer> viewMap = new HashMap<String, Integer>();
        LinearLayout rLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rLayout.setBackgroundColor(0xffffffff);
        rLayout.setOrientation(LinearLayout.VERTICAL);
        rLayout.setLayoutParams(rLayoutParams);
        View list_title = TitleLayoutFactory.createTitleBar(context);
        // The title bar is built elsewhere. Its id is assigned here so it can be found through the
        // map like the other views.
        list_title.setId(600);
        viewMap.put("list_title", 600);
        rLayout.addView(list_title);

        FailedLoadLayout detail_failedlLoadLayout = new FailedLoadLayout(context);
        detail_failedlLoadLayout.setId(611);
        viewMap.put("detail_failedlLoadLayout", 611);
        detail_failedlLoadLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Both this view and the ScrollView below ask for MATCH_PARENT height in a vertical
        // LinearLayout. While this one is visible, it takes all the height left under the title.
        // It must stay GONE for the scroll content to get space.
        detail_failedlLoadLayout.setVisibility(View.GONE);
        rLayout.addView(detail_failedlLoadLayout);

        // A ScrollView takes one direct child, so every scrolling section is first collected into
        // the column r. Only r is added to it, at the end.
        ScrollView rSc = new ScrollView(context);
        rSc.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout r = new LinearLayout(context);
        r.setOrientation(LinearLayout.VERTICAL);
        r.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ImageView detail_titleimg = new ImageView(context);
        LinearLayout.LayoutParams detail_titleimgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(context, 180));
        detail_titleimg.setId(601);
        viewMap.put("detail_titleimg", 601);
        detail_titleimg.setScaleType(ScaleType.FIT_XY);
        detail_titleimg.setLayoutParams(detail_titleimgParams);
        r.addView(detail_titleimg);

        // A 58dp row with 14dp side padding. RelativeLayout rules place the package title at the
        // left, the type label at the horizontal center, and the download button at the right, all
        // centered vertically.
        RelativeLayout r1 = new RelativeLayout(context);
        LinearLayout.LayoutParams r1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(context, 58));
        r1.setPadding(DensityUtils.dip2px(context, 14), 0,
                DensityUtils.dip2px(context, 14), 0);
        r1.setLayoutParams(r1Params);

        TextView detail_package_title = new TextView(context);
        RelativeLayout.LayoutParams detail_package_titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        detail_package_title.setId(602);
        viewMap.put("detail_package_title", 602);
        detail_package_titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        detail_package_titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        detail_package_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        detail_package_title.setTextColor(0xff303030);
        detail_package_title.setLayoutParams(detail_package_titleParams);
        r1.addView(detail_package_title);

        Button detail_package_type = new Button(context);
        RelativeLayout.LayoutParams detail_package_typeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(context, 24));
        detail_package_type.setId(603);
        viewMap.put("detail_package_type", 603);
        detail_package_typeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        detail_package_typeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        detail_package_type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        detail_package_type.setTextColor(0xffacacac);
        // The type label starts hidden and takes no space until it is made visible.
        detail_package_type.setVisibility(View.GONE);
        detail_package_type.setLayoutParams(detail_package_typeParams);
        r1.addView(detail_package_type);

        AnimDownloadProgressButton detail_btndown = new AnimDownloadProgressButton(context);
        // The download button is a fixed 65 by 35 dp. Its background drawable comes from
        // DrawableFactory, and zero padding keeps its text inside that small box.
        RelativeLayout.LayoutParams detail_btndownParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 65), DensityUtils.dip2px(context, 35));
        detail_btndown.setId(604);
        viewMap.put("detail_btndown", 604);
        detail_btndownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        detail_btndownParams.addRule(RelativeLayout.CENTER_VERTICAL);
        detail_btndown.setBackgroundDrawable(DrawableFactory.createDownloadButtonBackground());
        detail_btndown.setGravity(Gravity.CENTER);
        detail_btndown.setPadding(0, 0, 0, 0);
        detail_btndown.setTextColor(0xff36cab6);
        detail_btndown.setLayoutParams(detail_btndownParams);
        r1.addView(detail_btndown);
        r.addView(r1);

        TextView detail_introduction = new TextView(context);
        LinearLayout.LayoutParams detail_introductionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detail_introduction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detail_introduction.setTextColor(0xffbcbcbc);
        // Adds 5 pixels of extra space between lines, with a line-height multiplier of 1.
        detail_introduction.setLineSpacing(5f, 1f);
        detail_introduction.setPadding(DensityUtils.dip2px(context, 14), 0,
                DensityUtils.dip2px(context, 14), 0);
        detail_introduction.setId(605);
        viewMap.put("detail_introduction", 605);

        detail_introduction.setLayoutParams(detail_introductionParams);
        r.addView(detail_introduction);

        // Builds a divider with a centered caption: line1 and line2 run from the row's padding
        // edges up to 10dp from either side of the caption. The 20dp top margin separates it from
        // the introduction.
        RelativeLayout r3 = new RelativeLayout(context);
        LinearLayout.LayoutParams r3Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        r3Params.setMargins(0, DensityUtils.dip2px(context, 20), 0, 0);
        r3.setPadding(DensityUtils.dip2px(context, 14), 0,
                DensityUtils.dip2px(context, 14), 0);
        r3.setLayoutParams(r3Params);

        TextView detail_line_mid = new TextView(context);
        RelativeLayout.LayoutParams detail_line_midParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The caption's id must be set before line1 and line2 read getId for their LEFT_OF and
        // RIGHT_OF rules. Without an id, those rules would have no anchor.
        detail_line_mid.setId(606);
        viewMap.put("detail_line_mid", 606);
        detail_line_midParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        detail_line_mid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detail_line_mid.setTextColor(0xffbcbcbc);
        // The caption tells the user to long-press an emoji to preview it.
        detail_line_mid.setText("长按表情可预览");
        detail_line_mid.setLayoutParams(detail_line_midParams);
        r3.addView(detail_line_mid);

        TextView line1 = new TextView(context);
        // Height is 1 raw pixel, not dp, so the rule stays one pixel thin on every density.
        // MATCH_PARENT width is cut short by the LEFT_OF rule.
        RelativeLayout.LayoutParams line1Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line1Params.addRule(RelativeLayout.CENTER_VERTICAL);
        line1Params.addRule(RelativeLayout.LEFT_OF, detail_line_mid.getId());
        line1Params.setMargins(0, 0, DensityUtils.dip2px(context, 10), 0);
        line1.setBackgroundColor(0xffbcbcbc);
        line1.setLayoutParams(line1Params);
        r3.addView(line1);

        TextView line2 = new TextView(context);
        RelativeLayout.LayoutParams line2Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line2Params.addRule(RelativeLayout.CENTER_VERTICAL);
        line2Params.addRule(RelativeLayout.RIGHT_OF, detail_line_mid.getId());
        line2Params.setMargins(DensityUtils.dip2px(context, 10), 0, 0, 0);
        line2.setBackgroundColor(0xffbcbcbc);
        line2.setLayoutParams(line2Params);
        r3.addView(line2);
        r.addView(r3);

        // The grid sits inside the scrolling column. It uses four columns, 14dp padding on every
        // side, and no vertical scroll bar.
        InnerGridView detail_gridview = new InnerGridView(context);
        detail_gridview.setId(607);
        viewMap.put("detail_gridview", 607);
        LinearLayout.LayoutParams detail_gridviewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detail_gridview.setGravity(Gravity.CENTER_HORIZONTAL);
        detail_gridview.setNumColumns(4);
        detail_gridview.setPadding(DensityUtils.dip2px(context, 14), DensityUtils.dip2px(context, 14),
                DensityUtils.dip2px(context, 14), DensityUtils.dip2px(context, 14));
        detail_gridview.setVerticalScrollBarEnabled(false);
        detail_gridview.setScrollingCacheEnabled(true);
        detail_gridview.setLayoutParams(detail_gridviewParams);
        r.addView(detail_gridview);

        // A full-width 1-pixel rule inset 14dp on each side. It has no id and is not in the map,
        // so callers cannot look it up.
        TextView line3 = new TextView(context);
        LinearLayout.LayoutParams line3Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line3Params.setMargins(DensityUtils.dip2px(context, 14), 0, DensityUtils.dip2px(context, 14), 0);
        line3.setLayoutParams(line3Params);
        line3.setBackgroundColor(0xffbcbcbc);
        r.addView(line3);

        TextView detail_fengge_copyright = new TextView(context);
        LinearLayout.LayoutParams detail_fengge_copyrightParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detail_fengge_copyright.setId(608);
        viewMap.put("detail_fengge_copyright", 608);
        detail_fengge_copyright.setLayoutParams(detail_fengge_copyrightParams);
        detail_fengge_copyright.setTextColor(0xFFBCBCBC);
        detail_fengge_copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detail_fengge_copyright.setText("Copyright © Sample Studio");
        detail_fengge_copyright.setGravity(Gravity.CENTER_HORIZONTAL);
        detail_fengge_copyright.setPadding(DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20),
                DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 10));
        r.addView(detail_fengge_copyright);

        TextView detail_fengge_declaration = new TextView(context);
        LinearLayout.LayoutParams detail_fengge_declarationParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detail_fengge_declaration.setId(610);
        viewMap.put("detail_fengge_declaration", 610);
        detail_fengge_declaration.setLayoutParams(detail_fengge_declarationParams);
        detail_fengge_declaration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        detail_fengge_declaration.setText("服务声明");
        detail_fengge_declaration.setTextColor(0xff000080);
        detail_fengge_declaration.setGravity(Gravity.CENTER_HORIZONTAL);
        detail_fengge_declaration.setPadding(DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 5),
                DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20));
        r.addView(detail_fengge_declaration);

        // The column is attached only after all its children are added. The ScrollView is then
        // added last, below the title and the load-failure view.
        rSc.addView(r);

        rLayout.addView(rSc);

        // The map tag is the only link from names to ids. Replacing this tag would break any
        // lookup by name.
        rLayout.setTag(viewMap);
        return rLayout;
    }

    /**
     * Builds one grid cell: an 80dp-tall box with 5dp padding and at least 65dp of width, holding
     * one image that fills it. The image is found through the map key "grid_img" (id 701).
     */
    private static View createGridItemLayout(Context context) {
        Map<String, Integer> viewMap = new HashMap<String, Integer>();
        RelativeLayout layout = new RelativeLayout(context);
        // AbsListView.LayoutParams is the layout params type that list and grid parents expect for
        // their item views.
        layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout item_detail = new RelativeLayout(context);
        RelativeLayout.LayoutParams item_detailParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(context, 80));

        item_detail.setPadding(DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5));
        item_detail.setMinimumWidth(DensityUtils.dip2px(context, 65));

        item_detail.setLayoutParams(item_detailParams);

        ImageView grid_img = new ImageView(context);
        RelativeLayout.LayoutParams grid_imgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        grid_imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        grid_imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // CENTER_CROP fills the box inside the 5dp padding while keeping aspect ratio, trimming
        // whatever overflows.
        grid_img.setScaleType(ScaleType.CENTER_CROP);
        grid_img.setId(701);
        viewMap.put("grid_img", 701);
        grid_img.setLayoutParams(grid_imgParams);
        item_detail.addView(grid_img);

        layout.addView(item_detail);
        layout.setTag(viewMap);
        return layout;
    }

    /**
     * Builds one horizontal-list cell: a fixed 100 by 100 dp box with 5dp padding. It stacks a
     * static image and an animated GifMovieView at the same bottom-center spot, found by "hor_png"
     * (2101) and "hor_gif" (2102).
     */
    private static View createHorizontalItemLayout(Context context) {
        Map<String, Integer> viewMap = new HashMap<String, Integer>();
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout item_detail = new RelativeLayout(context);
        RelativeLayout.LayoutParams item_detailParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 100),
                DensityUtils.dip2px(context, 100));

        item_detail.setPadding(DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5));
        item_detail.setMinimumWidth(DensityUtils.dip2px(context, 65));

        item_detail.setLayoutParams(item_detailParams);

        ImageView hor_png = new ImageView(context);
        RelativeLayout.LayoutParams hor_pngParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        hor_pngParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hor_pngParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        hor_png.setScaleType(ScaleType.CENTER_CROP);
        hor_png.setId(2101);
        viewMap.put("hor_png", 2101);
        hor_png.setLayoutParams(hor_pngParams);

        GifMovieView hor_gif = new GifMovieView(context);
        // The gif view wraps its content, while the image fills the box. The two can differ in
        // size even though they share the same anchor rules.
        RelativeLayout.LayoutParams hor_gifParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        hor_gifParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hor_gifParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        hor_gif.setId(2102);
        viewMap.put("hor_gif", 2102);
        hor_gif.setLayoutParams(hor_gifParams);

        // Children of a RelativeLayout are drawn in the order they are added, so the gif view,
        // added second, draws over the image where they overlap. Both start visible.
        item_detail.addView(hor_png);
        item_detail.addView(hor_gif);

        layout.addView(item_detail);
        layout.setTag(viewMap);

        return layout;
    }

    /**
     * Builds the single emoji page: a title bar (id 120) over an area with 14dp side padding. A
     * bottom strip is pinned to the bottom of that area, and a preview region fills the space
     * above it, holding a centered gif view and a hidden 240-pixel image. The strip stacks a
     * hidden package-info row and a visible 82dp error panel.
     */
    @SuppressLint("NewApi")
    private static View createEmojiDetailLayout(Context context) {
        Map<String, Integer> viewMap = new HashMap<String, Integer>();

        LinearLayout rLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rLayout.setBackgroundColor(0xffffffff);
        rLayout.setOrientation(LinearLayout.VERTICAL);
        rLayout.setLayoutParams(rLayoutParams);

        View list_title = TitleLayoutFactory.createTitleBar(context);
        list_title.setId(120);
        viewMap.put("list_title", 120);
        rLayout.addView(list_title);

        // Takes all the height left under the title bar in the vertical root, and acts as the
        // frame for the bottom strip and the preview region.
        RelativeLayout rl = new RelativeLayout(context);
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rl.setPadding(DensityUtils.dip2px(context, 14), 0,
                DensityUtils.dip2px(context, 14), 0);
        rl.setLayoutParams(rlParams);

        RelativeLayout allLl = new RelativeLayout(context);
        RelativeLayout.LayoutParams allLlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        allLlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // allLl gets an id but no map entry. The id is still required because the preview region's
        // ABOVE rule reads allLl.getId(), so it must be set before that rule.
        allLl.setId(130);
        allLl.setLayoutParams(allLlParams);

        RelativeLayout single_buttomPackageInfo = new RelativeLayout(context);

        single_buttomPackageInfo.setId(132);
        viewMap.put("single_buttomPackageInfo", 132);
        RelativeLayout.LayoutParams emoji_detail_buttomlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        single_buttomPackageInfo.setLayoutParams(emoji_detail_buttomlayoutParams);
        // The package-info row starts GONE. The error panel below is visible by default and shares
        // the bottom anchor, so by default only the error message shows in the strip.
        single_buttomPackageInfo.setVisibility(View.GONE);
        allLl.addView(single_buttomPackageInfo);

        RelativeLayout emoji_detail_buttomlayout = new RelativeLayout(context);
        emoji_detail_buttomlayout.setId(121);
        viewMap.put("emoji_detail_buttomlayout", 121);
        RelativeLayout.LayoutParams emoji_detail_buttomlayoutParams0 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row has 10dp of padding above and below. It is pinned to the bottom of the
        // package-info container, and the divider is placed above it.
        emoji_detail_buttomlayout.setPadding(0, DensityUtils.dip2px(context, 10), 0, DensityUtils.dip2px(context, 10));
        emoji_detail_buttomlayoutParams0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        emoji_detail_buttomlayout.setLayoutParams(emoji_detail_buttomlayoutParams0);

        ImageView emoji_detail_packageimg = new ImageView(context);
        emoji_detail_packageimg.setId(122);
        viewMap.put("emoji_detail_packageimg", 122);
        // The 55dp square package icon is vertically centered at the left edge, with 5dp margins
        // above and below.
        RelativeLayout.LayoutParams emoji_detail_packageimgParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 55), DensityUtils.dip2px(context, 55));
        emoji_detail_packageimgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        emoji_detail_packageimgParams.setMargins(0, DensityUtils.dip2px(context, 5), 0, DensityUtils.dip2px(context, 5));
        emoji_detail_packageimg.setLayoutParams(emoji_detail_packageimgParams);
        emoji_detail_buttomlayout.addView(emoji_detail_packageimg);
        AnimDownloadProgressButton emoji_detail_btn = new AnimDownloadProgressButton(context);
        emoji_detail_btn.setId(123);
        viewMap.put("emoji_detail_btn", 123);
        // The row's download button is 65 by 35 dp at the right edge, with the same shared
        // background and text color as the detail page's button, plus 14sp text.
        RelativeLayout.LayoutParams emoji_detail_btnParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 65), DensityUtils.dip2px(context, 35));
        emoji_detail_btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        emoji_detail_btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        emoji_detail_btn.setBackgroundDrawable(DrawableFactory.createDownloadButtonBackground());
        emoji_detail_btn.setGravity(Gravity.CENTER);
        emoji_detail_btn.setPadding(0, 0, 0, 0);
        emoji_detail_btn.setTextColor(0xff36cab6);
        emoji_detail_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emoji_detail_btn.setLayoutParams(emoji_detail_btnParams);
        emoji_detail_buttomlayout.addView(emoji_detail_btn);

        TextView emoji_detail_name = new TextView(context);
        emoji_detail_name.setId(124);
        viewMap.put("emoji_detail_name", 124);
        RelativeLayout.LayoutParams emoji_detail_nameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        emoji_detail_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        emoji_detail_name.setTextColor(0xff303030);
        emoji_detail_nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        emoji_detail_nameParams.setMargins(DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20),
                DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20));
        // The name is confined between the icon and the button. Both ids (122 and 123) are already
        // set above, so these rules resolve. setSingleLine keeps long names from wrapping.
        emoji_detail_nameParams.addRule(RelativeLayout.LEFT_OF, emoji_detail_btn.getId());
        emoji_detail_nameParams.addRule(RelativeLayout.RIGHT_OF, emoji_detail_packageimg.getId());
        emoji_detail_name.setGravity(Gravity.LEFT);
        emoji_detail_name.setSingleLine(true);
        emoji_detail_name.setLayoutParams(emoji_detail_nameParams);
        emoji_detail_buttomlayout.addView(emoji_detail_name);

        TextView item_blog_line = new TextView(context);
        item_blog_line.setId(125);
        viewMap.put("item_blog_line", 125);
        // A 2-pixel gray divider placed ABOVE the bottom row inside the same container. It is
        // found by "item_blog_line" (id 125).
        RelativeLayout.LayoutParams item_blog_lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        item_blog_lineParams.addRule(RelativeLayout.ABOVE, emoji_detail_buttomlayout.getId());
        item_blog_line.setBackgroundColor(0xffbcbcbc);
        item_blog_line.setLayoutParams(item_blog_lineParams);

        ImageView new_emoji_tip = new ImageView(context);
        new_emoji_tip.setId(129);
        viewMap.put("new_emoji_tip", 129);
        RelativeLayout.LayoutParams new_emoji_tipParams = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(context, 40), DensityUtils.dip2px(context, 40));
        // The 40dp badge sits directly below the divider, at the row's top-left over the package
        // icon. It starts GONE and loads its image from the asset "bqmm_new3x.png".
        new_emoji_tipParams.addRule(RelativeLayout.BELOW, item_blog_line.getId());
        new_emoji_tip.setLayoutParams(new_emoji_tipParams);
        new_emoji_tip.bringToFront();
        new_emoji_tip.setVisibility(View.GONE);
        new_emoji_tip.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_new3x.png", context));

        RelativeLayout emoji_error_buttomlayout = new RelativeLayout(context);
        emoji_error_buttomlayout.setId(131);
        // The map key "single_buttomErrorLayout" differs from the variable name. Callers must use
        // this key.
        viewMap.put("single_buttomErrorLayout", 131);
        // A fixed 82dp-tall gray panel pinned to the bottom of allLl. It is added after the
        // package-info container, so it draws over it where both are shown.
        RelativeLayout.LayoutParams emoji_error_buttomlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 82));
        emoji_error_buttomlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        emoji_error_buttomlayout.setLayoutParams(emoji_error_buttomlayoutParams);
        emoji_error_buttomlayout.setBackgroundColor(0xffbcbcbc);
        allLl.addView(emoji_error_buttomlayout);

        TextView item_blog_line_error = new TextView(context);
        RelativeLayout.LayoutParams item_blog_lineParams0 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        item_blog_lineParams0.addRule(RelativeLayout.ALIGN_PARENT_TOP, emoji_error_buttomlayout.getId());
        item_blog_line_error.setBackgroundColor(0xffbcbcbc);
        item_blog_line_error.setLayoutParams(item_blog_lineParams0);
        emoji_error_buttomlayout.addView(item_blog_line_error);

        // A horizontal LinearLayout centered in the error panel holds the error icon and text side
        // by side. Its CENTER gravity keeps the pair centered as a group.
        LinearLayout single_ErrorLayout_lin = new LinearLayout(context);
        single_ErrorLayout_lin.setId(133);
        viewMap.put("single_ErrorLayout_lin", 133);
        RelativeLayout.LayoutParams errorLayout_linParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        single_ErrorLayout_lin.setOrientation(LinearLayout.HORIZONTAL);
        single_ErrorLayout_lin.setGravity(Gravity.CENTER);
        errorLayout_linParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        single_ErrorLayout_lin.setLayoutParams(errorLayout_linParams);
        emoji_error_buttomlayout.addView(single_ErrorLayout_lin);

        ImageView imageView_error_pic = new ImageView(context);
        LinearLayout.LayoutParams errorLlParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorLlParams.gravity = Gravity.CENTER;
        imageView_error_pic.setScaleType(ScaleType.CENTER_CROP);
        imageView_error_pic.setLayoutParams(errorLlParams);
        // The error icon is set as the view's background with WRAP_CONTENT size, so the view takes
        // its size from the loaded drawable.
        imageView_error_pic.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_emoji_detail_error.png", context));
        single_ErrorLayout_lin.addView(imageView_error_pic);

        TextView detail_error_txt = new TextView(context);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtParams.gravity = Gravity.CENTER_VERTICAL;
        detail_error_txt.setGravity(Gravity.CENTER);
        detail_error_txt.setTextColor(0xffbcbcbc);
        txtParams.setMargins(DensityUtils.dip2px(context, 5), 0, 0, 0);
        detail_error_txt.setLayoutParams(txtParams);
        detail_error_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The text reports that loading the emoji package information failed. It sits 5dp to the
        // right of the icon.
        detail_error_txt.setText("获取表情包信息失败");
        single_ErrorLayout_lin.addView(detail_error_txt);

        // The package-info children are attached only now, after all are built. The divider goes
        // in last, so it draws above the row and the badge.
        single_buttomPackageInfo.addView(emoji_detail_buttomlayout);
        single_buttomPackageInfo.addView(new_emoji_tip);

        single_buttomPackageInfo.addView(item_blog_line);

        rl.addView(allLl);

        RelativeLayout re = new RelativeLayout(context);
        RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // MATCH_PARENT height combined with ABOVE allLl fills the space from the top of rl down to
        // the bottom strip. The strip's height therefore decides how much room the preview gets.
        reParams.addRule(RelativeLayout.ABOVE, allLl.getId());
        re.setLayoutParams(reParams);

        GifMovieView emoji_detail_gif = new GifMovieView(context);
        emoji_detail_gif.setId(126);
        viewMap.put("emoji_detail_gif", 126);
        RelativeLayout.LayoutParams emoji_detail_gifParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gif preview wraps its content and is centered in the preview region. It is visible
        // by default.
        emoji_detail_gifParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        emoji_detail_gif.setLayoutParams(emoji_detail_gifParams);
        re.addView(emoji_detail_gif);

        ImageView emoji_detail_png = new ImageView(context);
        emoji_detail_png.setId(127);
        viewMap.put("emoji_detail_png", 127);
        RelativeLayout.LayoutParams emoji_detail_pngParams = null;

        // 120 * 2 gives a 240 by 240 box in raw pixels, not run through dip2px. Its on-screen size
        // therefore changes with screen density, unlike the dp-sized views.
        emoji_detail_pngParams = new RelativeLayout.LayoutParams(
                (int) (120 * 2), (int) (120 * 2));

        emoji_detail_png.setMaxHeight((int) (120 * 2));
        emoji_detail_png.setMaxWidth((int) (120 * 2));

        emoji_detail_pngParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        emoji_detail_png.setLayoutParams(emoji_detail_pngParams);
        // The static preview starts hidden and shares the center anchor with the gif view.
        emoji_detail_png.setVisibility(View.GONE);

        re.addView(emoji_detail_png);

        rl.addView(re);

        rLayout.addView(rl);
        // The map of ids 120 to 133 is attached as the root's tag. It holds neither allLl (130)
        // nor the error line, which have no entries.
        rLayout.setTag(viewMap);
        return rLayout;
    }
}
