/*
 * Builds Android view trees in code instead of from XML: a package detail screen, a single-emoji
 * preview screen, and two kinds of grid cell. Each static builder makes a new tree on every call
 * and gives chosen children fixed integer ids. It records each id under a string key in a HashMap,
 * which it attaches as the root view's tag. A holder of the returned root can read that map, take
 * the Integer for a key such as "detail_gridview", and pass it to findViewById. Sizes go through
 * DensityUtils.dip2px with the given context, and LayoutFactory supplies the title bar of both
 * screens.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
 * 代码构建View
 *
 */
public final class EmojiViewFactory
{
    /**
     * 表情包详情
     * 
     * @return View
     */
    @SuppressLint("NewApi")
    private static View createDetailView(Context context)
    {
        // Builds the package detail screen. The map gathers key to id pairs while the tree is
        // built and becomes the root's tag at the end. Its values are autoboxed Integers stored as
        // Object, so a reader has to cast them. All eleven keys in this map are distinct, so no
        // entry overwrites another.
        Map<String, Object> tempMap = new HashMap<String, Object>();
        LinearLayout detailLayout = new LinearLayout(context);
        // The root fills its parent and stacks its children vertically in the order they are
        // added: title bar, failure layout, then scroll view.
        LayoutParams detailLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        detailLayout.setBackgroundColor(Color.WHITE);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        detailLayout.setLayoutParams(detailLP);

        // 详情标题
        View title = LayoutFactory.createTitleBar(context);
        // The id is set before getId() is read for the map. An unset id would be View.NO_ID (-1),
        // and a lookup by that value would find nothing.
        title.setId(600);
        tempMap.put("list_title", title.getId());
        detailLayout.addView(title);

        // loading 失败界面
        FailedLoadLayout failedLoadLayout = new FailedLoadLayout(context);
        failedLoadLayout.setId(611);
        tempMap.put("detail_failedlLoadLayout", failedLoadLayout.getId());
        failedLoadLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starting as GONE means this layout takes no space. The scroll view that follows then
        // gets all the height below the title until this is made visible.
        failedLoadLayout.setVisibility(View.GONE);
        detailLayout.addView(failedLoadLayout);

        // ScrollView
        ScrollView scrollView = new ScrollView(context);
        // A ScrollView accepts only one direct child, so every scrolling section goes into
        // main_Layout, which is added as that single child near the end.
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout top_root = new RelativeLayout(context);
        top_root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout main_Layout = new LinearLayout(context);
        main_Layout.setOrientation(LinearLayout.VERTICAL);
        main_Layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 标题图片
        ImageView titleImg = new ImageView(context);
        // Full width and a fixed 180 dip high. FIT_XY stretches the image to exactly these bounds
        // without keeping its aspect ratio.
        LayoutParams titleImgLP = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 180));
        titleImg.setId(601);
        tempMap.put("detail_titleimg", titleImg.getId());
        titleImg.setScaleType(ScaleType.FIT_XY);
        titleImg.setLayoutParams(titleImgLP);
        main_Layout.addView(titleImg);

        // 标题下面的特效整个layout
        RelativeLayout titleLayout = new RelativeLayout(context);
        // A 58 dip row with 14 dip side padding. It is a RelativeLayout so that the name, status
        // and download button can be pinned to the left, centre and right of the same row.
        LayoutParams titleLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 58));
        titleLayout.setPadding(DensityUtils.dip2px(context, 14), 0, DensityUtils.dip2px(context, 14), 0);
        titleLayout.setLayoutParams(titleLayoutLP);

        // 标题下面的特效名称
        TextView titleEffectName = new TextView(context);
        titleEffectName.setId(602);
        tempMap.put("detail_package_title", titleEffectName.getId());
        RelativeLayout.LayoutParams titleEffectNameLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleEffectNameLP.addRule(RelativeLayout.CENTER_VERTICAL);
        titleEffectNameLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // COMPLEX_UNIT_SP makes this size follow the user's font scale, unlike the dip sizes used
        // for layout.
        titleEffectName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        titleEffectName.setTextColor(0xff303030);
        titleEffectName.setLayoutParams(titleEffectNameLP);
        titleLayout.addView(titleEffectName);

        // 标题下面的特效状态
        Button titleEffectStatus = new Button(context);
        titleEffectStatus.setId(603);
        tempMap.put("detail_package_type", titleEffectStatus.getId());
        // Fixed at 24 dip high and centred both ways in the row, independent of its siblings.
        // Because it starts GONE, it takes no room until it is shown.
        RelativeLayout.LayoutParams titleEffectStatusLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(context, 24));
        titleEffectStatusLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleEffectStatusLP.addRule(RelativeLayout.CENTER_VERTICAL);
        titleEffectStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        titleEffectStatus.setTextColor(0xffacacac);
        titleEffectStatus.setVisibility(View.GONE);
        titleEffectStatus.setLayoutParams(titleEffectStatusLP);
        titleLayout.addView(titleEffectStatus);

        // 标题下面的下载按钮
        AnimDownloadProgressButton titleDownButton = new AnimDownloadProgressButton(context);
        titleDownButton.setId(604);
        tempMap.put("detail_btndown", titleDownButton.getId());
        // A fixed 54×34 dip box pinned to the right edge. Padding is zeroed after the background
        // is set, because setting a background can apply the drawable's own padding. Doing it in
        // the other order would let that padding shrink the small text area.
        RelativeLayout.LayoutParams titleDownButtonLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 54), DensityUtils.dip2px(context, 34));
        titleDownButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleDownButtonLP.addRule(RelativeLayout.CENTER_VERTICAL);
        titleDownButton.setBackgroundDrawable(BqmmDrawables.createButtonBackground());
        titleDownButton.setGravity(Gravity.CENTER);
        titleDownButton.setPadding(0, 0, 0, 0);
        titleDownButton.setTextColor(0xff36cab6);
        titleDownButton.setLayoutParams(titleDownButtonLP);
        titleLayout.addView(titleDownButton);

        main_Layout.addView(titleLayout);

        // 特效简介
        TextView introductionText = new TextView(context);
        LinearLayout.LayoutParams introductionTextLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        introductionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        introductionText.setTextColor(0xffbcbcbc);
        // setLineSpacing(5f, 1f) adds 5 extra pixels between lines and keeps the normal
        // line-height multiplier.
        introductionText.setLineSpacing(5f, 1f);
        introductionText.setPadding(DensityUtils.dip2px(context, 14), 0, DensityUtils.dip2px(context, 14), 0);
        introductionText.setId(605);
        tempMap.put("detail_introduction", introductionText.getId());
        introductionText.setLayoutParams(introductionTextLP);
        main_Layout.addView(introductionText);

        // 预览提示整个layout
        RelativeLayout preview_Layout = new RelativeLayout(context);
        LinearLayout.LayoutParams preview_LayoutLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 20 dip top margin separates the preview hint row from the introduction text above it.
        preview_LayoutLP.setMargins(0, DensityUtils.dip2px(context, 20), 0, 0);
        preview_Layout.setPadding(DensityUtils.dip2px(context, 14), 0, DensityUtils.dip2px(context, 14), 0);
        preview_Layout.setLayoutParams(preview_LayoutLP);

        // 预览提示文字
        TextView messge = new TextView(context);
        // This id also anchors the two separator lines through LEFT_OF and RIGHT_OF rules. It must
        // therefore be set before those rules are built, or they would point at View.NO_ID.
        messge.setId(606);
        tempMap.put("detail_line_mid", messge.getId());
        RelativeLayout.LayoutParams messageLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        messge.setTextColor(0xffbcbcbc);
        messge.setText("长按表情可预览");
        messge.setLayoutParams(messageLP);
        preview_Layout.addView(messge);

        // 分隔线1
        TextView line = new TextView(context);
        // A height of 1 is passed as raw pixels, not through dip2px, so the line is one pixel
        // thick on any density. A MATCH_PARENT width combined with LEFT_OF the message makes it
        // run from the left padding edge to 10 dip before the text. line2 mirrors this on the
        // right, which gives a line, text, line row.
        RelativeLayout.LayoutParams lineLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLP.addRule(RelativeLayout.CENTER_VERTICAL);
        lineLP.addRule(RelativeLayout.LEFT_OF, messge.getId());
        lineLP.setMargins(0, 0, DensityUtils.dip2px(context, 10), 0);
        line.setBackgroundColor(0xffbcbcbc);
        line.setLayoutParams(lineLP);
        preview_Layout.addView(line);

        // 分隔线2
        TextView line2 = new TextView(context);
        RelativeLayout.LayoutParams line2LP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line2LP.addRule(RelativeLayout.CENTER_VERTICAL);
        line2LP.addRule(RelativeLayout.RIGHT_OF, messge.getId());
        line2LP.setMargins(DensityUtils.dip2px(context, 10), 0, 0, 0);
        line2.setBackgroundColor(0xffbcbcbc);
        line2.setLayoutParams(line2LP);
        preview_Layout.addView(line2);

        main_Layout.addView(preview_Layout);

        // Gridview
        InnerGridView Gridview = new InnerGridView(context);
        Gridview.setId(607);
        tempMap.put("detail_gridview", Gridview.getId());
        LinearLayout.LayoutParams GridviewLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Gridview.setGravity(Gravity.CENTER_HORIZONTAL);
        // Four columns, with 14 dip padding on all sides of the grid.
        Gridview.setNumColumns(4);
        Gridview.setPadding(DensityUtils.dip2px(context, 14), DensityUtils.dip2px(context, 14), DensityUtils.dip2px(context, 14),
                DensityUtils.dip2px(context, 14));
        Gridview.setVerticalScrollBarEnabled(false);
        Gridview.setScrollingCacheEnabled(true);
        Gridview.setLayoutParams(GridviewLP);
        main_Layout.addView(Gridview);

        // 分隔线
        TextView line3 = new TextView(context);
        // A one-pixel full-width rule with 14 dip side margins, which matches the 14 dip insets
        // used by the rows above.
        LinearLayout.LayoutParams line3LP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line3LP.setMargins(DensityUtils.dip2px(context, 14), 0, DensityUtils.dip2px(context, 14), 0);
        line3.setLayoutParams(line3LP);
        line3.setBackgroundColor(0xffbcbcbc);
        main_Layout.addView(line3);

        // 版权信息
        TextView fengge_copyright = new TextView(context);
        fengge_copyright.setId(608);
        tempMap.put("detail_fengge_copyright", fengge_copyright.getId());
        fengge_copyright.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fengge_copyright.setTextColor(0xffbcbcbc);
        fengge_copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        fengge_copyright.setText("Copyright © 表情mm");
        fengge_copyright.setGravity(Gravity.CENTER_HORIZONTAL);
        // 20 dip padding on the left, top and right, but only 10 dip below. The declaration text
        // that follows has just 5 dip on top, so the two lines sit close together.
        fengge_copyright.setPadding(DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20),
                DensityUtils.dip2px(context, 10));
        main_Layout.addView(fengge_copyright);

        // 服务声明
        TextView fengge_delcaretion = new TextView(context);
        fengge_delcaretion.setId(610);
        tempMap.put("detail_fengge_declaration", fengge_delcaretion.getId());
        fengge_delcaretion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fengge_delcaretion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        fengge_delcaretion.setText("服务声明");
        fengge_delcaretion.setTextColor(0xff000080);
        fengge_delcaretion.setGravity(Gravity.CENTER_HORIZONTAL);
        fengge_delcaretion.setPadding(DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 20),
                DensityUtils.dip2px(context, 20));
        main_Layout.addView(fengge_delcaretion);

        // main_Layout becomes the scroll view's only child here, and the scroll view becomes the
        // root's last child.
        scrollView.addView(main_Layout);
        detailLayout.addView(scrollView);
        // The tag is set after every id has been recorded, so the map holds all eleven entries
        // when the caller gets the view.
        detailLayout.setTag(tempMap);

        return detailLayout;
    }

    /**
     * Gridview 中 item 的View
     * 
     * @return View
     */
    public static View createGridItemView(Context context)
    {
        // Builds one grid cell, whose map has the single key "grid_img" for id 701.
        Map<String, Object> tempMap = new HashMap<String, Object>();

        RelativeLayout gridItem = new RelativeLayout(context);
        // AbsListView.LayoutParams is the type an AbsListView uses for its children, and this cell
        // is laid out inside a grid.
        gridItem.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout grid_img_back = new RelativeLayout(context);
        // An inner box 80 dip tall, as wide as the cell and at least 65 dip wide. It has 5 dip
        // padding on each side, which leaves an image area of about the cell width minus 10 dip by
        // 70 dip (80 - 5 - 5).
        RelativeLayout.LayoutParams itemBackLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 80));
        grid_img_back.setPadding(DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5),
                DensityUtils.dip2px(context, 5));
        grid_img_back.setMinimumWidth(DensityUtils.dip2px(context, 65));
        grid_img_back.setLayoutParams(itemBackLP);

        ImageView gridImg = new ImageView(context);
        RelativeLayout.LayoutParams gridImgLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridImgLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gridImgLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The image fills the padded box. CENTER_CROP scales it to cover that area while keeping
        // its aspect ratio, and crops the overflow.
        gridImg.setScaleType(ScaleType.CENTER_CROP);
        gridImg.setId(701);
        tempMap.put("grid_img", gridImg.getId());
        gridImg.setLayoutParams(gridImgLP);
        grid_img_back.addView(gridImg);

        gridItem.addView(grid_img_back);

        gridItem.setTag(tempMap);
        return gridItem;
    }

    /**
     * 水平 的 gridview 的 Item
     * 
     * @return View
     */
    private static View createHorizontalItemView(Context context) 
    {
        // Builds a horizontal item whose map has two keys: "hor_png" for id 2101 and "hor_gif" for
        // id 2102.
        Map<String, Object> tempMap = new HashMap<String, Object>();

        RelativeLayout gridItem = new RelativeLayout(context);
        gridItem.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout hor_img_back = new RelativeLayout(context);
        // A fixed 100×100 dip box with 5 dip padding, so each image has an area of about 90×90
        // dip.
        RelativeLayout.LayoutParams itemBackLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 100), DensityUtils.dip2px(context, 100));

        hor_img_back.setPadding(DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5),
                DensityUtils.dip2px(context, 5));
        hor_img_back.setMinimumWidth(DensityUtils.dip2px(context, 65));
        hor_img_back.setLayoutParams(itemBackLP);

        ImageView pngImg = new ImageView(context);
        RelativeLayout.LayoutParams pngImgLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pngImgLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pngImgLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pngImg.setScaleType(ScaleType.CENTER_CROP);
        pngImg.setId(2101);
        tempMap.put("hor_png", pngImg.getId());
        pngImg.setLayoutParams(pngImgLP);

        // The gif view wraps its content and is bottom-aligned and centred. It is added after the
        // png view, so in this RelativeLayout it draws over it. Both start visible.
        GifMovieView gifImg = new GifMovieView(context);
        RelativeLayout.LayoutParams gifImgLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gifImgLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gifImgLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gifImg.setId(2102);
        tempMap.put("hor_gif", gifImg.getId());
        gifImg.setLayoutParams(gifImgLP);

        hor_img_back.addView(pngImg);
        hor_img_back.addView(gifImg);

        gridItem.addView(hor_img_back);
        gridItem.setTag(tempMap);
        return gridItem;
    }

    /**
     * 预览界面
     *
     * @return View
     */
    @SuppressLint("NewApi")
	static View createEmojiDetailView(Context context)
    {
    	// Builds the preview screen. Its map has twelve distinct keys, each holding the id of a
    	// view that someone may need to find later.
    	Map<String, Object> tempMap = new HashMap<String, Object>();
        LinearLayout emojiDetailLayout = new LinearLayout(context);
        LayoutParams detailLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emojiDetailLayout.setBackgroundColor(Color.WHITE);
        emojiDetailLayout.setOrientation(LinearLayout.VERTICAL);
        emojiDetailLayout.setLayoutParams(detailLP);

        // 详情标题
        View title = LayoutFactory.createTitleBar(context);
        title.setId(120);
        tempMap.put("list_title", title.getId());
        emojiDetailLayout.addView(title);

        // A body with 14 dip side padding. It is a RelativeLayout so the bottom strip can be
        // pinned down and the picture area placed above it.
        RelativeLayout bodyLayout = new RelativeLayout(context);
        bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bodyLayout.setPadding(DensityUtils.dip2px(context, 14), 0, DensityUtils.dip2px(context, 14), 0);

        RelativeLayout root = new RelativeLayout(context);
        // root gets id 128 even though it is not put in the map. The picture area's ABOVE rule
        // further down refers to this id, and without it that rule would not resolve.
        root.setId(128);
        RelativeLayout.LayoutParams rootLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom of the body with a wrapped height, so it takes only as much height
        // as its visible child needs.
        rootLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.setLayoutParams(rootLP);

        RelativeLayout singleShow_Rlayout = new RelativeLayout(context);
        singleShow_Rlayout.setId(132);
        tempMap.put("single_buttomPackageInfo", singleShow_Rlayout.getId());
        singleShow_Rlayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The package info strip starts as GONE while the error band is visible. The screen
        // therefore first shows the error row at the bottom until the states are switched.
        singleShow_Rlayout.setVisibility(View.GONE);
        root.addView(singleShow_Rlayout);

        RelativeLayout singleRlayout = new RelativeLayout(context);
        singleRlayout.setId(121);
        tempMap.put("emoji_detail_buttomlayout", singleRlayout.getId());
        RelativeLayout.LayoutParams singleRlayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Gives 10 dip of vertical padding and sits at the bottom of the info strip, under the
        // separator line.
        singleRlayout.setPadding(0, DensityUtils.dip2px(context, 10), 0, DensityUtils.dip2px(context, 10));
        singleRlayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        singleRlayout.setLayoutParams(singleRlayoutLP);

        ImageView streamingmentVideoImg = new ImageView(context);
        streamingmentVideoImg.setId(122);
        tempMap.put("emoji_detail_packageimg", streamingmentVideoImg.getId());
        // A 55×55 dip package image at the left, centred vertically, with 5 dip margins above and
        // below.
        RelativeLayout.LayoutParams streamingmentVideoLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 55), DensityUtils.dip2px(
                context, 55));
        streamingmentVideoLP.addRule(RelativeLayout.CENTER_VERTICAL);
        streamingmentVideoLP.setMargins(0, DensityUtils.dip2px(context, 5), 0, DensityUtils.dip2px(context, 5));
        streamingmentVideoImg.setLayoutParams(streamingmentVideoLP);
        singleRlayout.addView(streamingmentVideoImg);

        AnimDownloadProgressButton D_button = new AnimDownloadProgressButton(context);
        D_button.setId(123);
        tempMap.put("emoji_detail_btn", D_button.getId());
        // Set up the same way as the download button on the detail screen: 54×34 dip on the right,
        // with padding zeroed after the background is set. The text here is fixed at 14 sp.
        RelativeLayout.LayoutParams d_buttonLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 54), DensityUtils.dip2px(context, 34));
        d_buttonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d_buttonLP.addRule(RelativeLayout.CENTER_VERTICAL);
        D_button.setBackgroundDrawable(BqmmDrawables.createButtonBackground());
        D_button.setGravity(Gravity.CENTER);
        D_button.setPadding(0, 0, 0, 0);
        D_button.setTextColor(0xff36cab6);
        D_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        D_button.setLayoutParams(d_buttonLP);
        singleRlayout.addView(D_button);

        TextView streamingmentVideoName = new TextView(context);
        streamingmentVideoName.setId(124);
        tempMap.put("emoji_detail_name", streamingmentVideoName.getId());
        RelativeLayout.LayoutParams streamingmentVideoNameLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        streamingmentVideoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        streamingmentVideoName.setTextColor(0xff303030);
        streamingmentVideoNameLP.addRule(RelativeLayout.CENTER_VERTICAL);
        streamingmentVideoNameLP.setMargins(DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20),
                DensityUtils.dip2px(context, 20));
        // RIGHT_OF the image and LEFT_OF the button place the name between them, using ids already
        // set above, with 20 dip margins on each side. With single-line mode, a long name cannot
        // make the row taller.
        streamingmentVideoNameLP.addRule(RelativeLayout.LEFT_OF, D_button.getId());
        streamingmentVideoNameLP.addRule(RelativeLayout.RIGHT_OF, streamingmentVideoImg.getId());
        streamingmentVideoName.setGravity(Gravity.LEFT);
        streamingmentVideoName.setSingleLine(true);
        streamingmentVideoName.setLayoutParams(streamingmentVideoNameLP);
        singleRlayout.addView(streamingmentVideoName);

        TextView line_back = new TextView(context);
        line_back.setId(125);
        tempMap.put("item_blog_line", line_back.getId());
        // Two raw pixels tall and placed ABOVE singleRlayout through id 121. Both views are added
        // to the same info strip, so the rule resolves between siblings.
        RelativeLayout.LayoutParams line_backLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        line_backLP.addRule(RelativeLayout.ABOVE, singleRlayout.getId());
        line_back.setBackgroundColor(0xffbcbcbc);
        line_back.setLayoutParams(line_backLP);

        ImageView newFlag = new ImageView(context);
        newFlag.setId(129);
        tempMap.put("new_emoji_tip", newFlag.getId());
        RelativeLayout.LayoutParams newFlagLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 40), DensityUtils.dip2px(context, 40));
        // A 40×40 dip marker placed just below the separator. It starts hidden, and its image is
        // loaded by file name through BqmmDrawables.
        newFlagLP.addRule(RelativeLayout.BELOW, line_back.getId());
        newFlag.setLayoutParams(newFlagLP);
        newFlag.bringToFront();
        newFlag.setVisibility(View.GONE);
        newFlag.setImageDrawable(BqmmDrawables.loadDrawable("new3x.png", context));

        RelativeLayout img_errorLayout = new RelativeLayout(context);
        img_errorLayout.setId(131);
        tempMap.put("single_buttomErrorLayout", img_errorLayout.getId());
        // An 80 dip band pinned to the bottom of root. It holds a horizontal row, centred in the
        // band, made of an error icon and a message.
        RelativeLayout.LayoutParams img_errorLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 80));
        img_errorLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        img_errorLayout.setLayoutParams(img_errorLayoutLP);
        root.addView(img_errorLayout);

        LinearLayout layout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(layoutLP);
        img_errorLayout.addView(layout);

        ImageView errorImg = new ImageView(context);
        LinearLayout.LayoutParams errorImgLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorImgLP.gravity = Gravity.CENTER;
        errorImg.setScaleType(ScaleType.CENTER_CROP);
        errorImg.setLayoutParams(errorImgLP);
        errorImg.setBackgroundDrawable(BqmmDrawables.loadDrawable("bqmm_emoji_detail_error.png", context));
        layout.addView(errorImg);

        TextView errorTextView = new TextView(context);
        LinearLayout.LayoutParams errorTextViewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The message is centred vertically against the icon and kept 5 dip to its right.
        errorTextViewLP.gravity = Gravity.CENTER_VERTICAL;
        errorTextView.setGravity(Gravity.CENTER);
        errorTextView.setTextColor(0xffbcbcbc);
        errorTextViewLP.setMargins(DensityUtils.dip2px(context, 5), 0, 0, 0);
        errorTextView.setLayoutParams(errorTextViewLP);
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        errorTextView.setText("获取表情包信息失败");
        layout.addView(errorTextView);

        // The three children join the info strip only after each is configured, in this order:
        // marker, content row, separator.
        singleShow_Rlayout.addView(newFlag);
        singleShow_Rlayout.addView(singleRlayout);
        singleShow_Rlayout.addView(line_back);

        bodyLayout.addView(root);

        RelativeLayout picShowImg_Layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams picShowImg_LayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // MATCH_PARENT combined with ABOVE root makes this area take all the body height left
        // above the bottom strip.
        picShowImg_LayoutLP.addRule(RelativeLayout.ABOVE, root.getId());
        picShowImg_Layout.setLayoutParams(picShowImg_LayoutLP);

        final GifMovieView picShowImg_Gif = new GifMovieView(context);
        picShowImg_Gif.setId(126);
        tempMap.put("emoji_detail_gif", picShowImg_Gif.getId());
        RelativeLayout.LayoutParams picShowImg_GifLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        picShowImg_GifLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        picShowImg_Gif.setLayoutParams(picShowImg_GifLP);
        picShowImg_Layout.addView(picShowImg_Gif);

        final ImageView picShowImg_Png = new ImageView(context);
        picShowImg_Png.setId(127);
        tempMap.put("emoji_detail_png", picShowImg_Png.getId());
        RelativeLayout.LayoutParams picShowImg_PngLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        picShowImg_PngLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        picShowImg_Png.setLayoutParams(picShowImg_PngLP);
        // The gif and png views are centred on the same spot, with the gif visible and the png
        // GONE. Hiding one and showing the other therefore swaps the preview in place.
        picShowImg_Png.setVisibility(View.GONE);
        picShowImg_Layout.addView(picShowImg_Png);

        bodyLayout.addView(picShowImg_Layout);

        emojiDetailLayout.addView(bodyLayout);

        // The tag is attached last, once all twelve ids have been put in the map.
        emojiDetailLayout.setTag(tempMap);
        return emojiDetailLayout;
    }
   
}
