/*
 * Builds the SDK's screens in code instead of XML: a title bar, a store list page, a banner pager,
 * an emoji detail page, row and group-header views for an expandable list, and a loading/error
 * page. Each builder gives every view a fixed integer id and stores a HashMap from string names to
 * those ids as the root view's tag. Callers read that map and pass the id to findViewById, and
 * most ids are stored under two names. Composite builders reuse simpler ones. The list page embeds
 * the title bar, the banner extends the pager page, and the emoji detail layout extends a view
 * from EmojiViewFactory; each reads the inner tag map and adds entries to it in place.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.utils.EmptyLayout;
import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;

import java.util.HashMap;
import java.util.Map;

/**
 * layouts are created here; each root view carries a tag map from view name to view id
 */
public final class LayoutFactory {

    /**
     * Returns a 55dp-high dark bar with a back button on the left, a centered title and a hidden
     * settings icon on the right. The ids 101 to 103 live only in this bar's own tag map, so a
     * page that embeds the bar must read that tag to find them.
     */
    public static View createTitleBar(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        RelativeLayout v = new RelativeLayout(context);
        v.setBackgroundColor(0xff2e2e2e);
        // The height is converted from 55dp to pixels through DensityUtils, so the bar keeps the
        // same physical size on every screen density.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(
                context, 55));
        v.setLayoutParams(lp);

        LinearLayout v0 = new LinearLayout(context);
        v0.setId(101);
        // Both names point to id 101, so callers using either naming scheme find the same back
        // button.
        ids.put("title_leftbtn", 101);
        ids.put("titleViewButtonBack", 101);
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context,
                40), DensityUtils.dip2px(context, 30));
        lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp0.addRule(RelativeLayout.CENTER_VERTICAL);
        // The container is 40dp wide and has 10dp of left padding, which leaves the MATCH_PARENT
        // icon a 30dp by 30dp area.
        v0.setPadding(DensityUtils.dip2px(context, 10), 0, 0, 0);
        v0.setLayoutParams(lp0);
        {
            ImageView imgv = new ImageView(context);
            LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imgv.setImageDrawable(BqmmDrawables.getDrawable("bqmm_back.png", context));
            lpv.gravity = Gravity.CENTER_VERTICAL;
            v0.addView(imgv);
            imgv.setLayoutParams(lpv);
        }
        v.addView(v0);

        TextView v2 = new TextView(context);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Centered both ways in the bar, with a WRAP_CONTENT width, so a short title stays in the
        // middle of the bar.
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        v2.setId(102);
        ids.put("title_tev", 102);
        ids.put("titleViewTextViewText", 102);
        v2.setTextColor(Color.WHITE);
        v2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        // A marquee TextView only scrolls while it is focused or selected and single-line, which
        // is why the focusable flags and setSingleLine follow.
        v2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        v2.setFocusable(true);
        v2.setFocusableInTouchMode(true);
        v2.setGravity(Gravity.CENTER);
        v2.setSingleLine();
        v2.setLayoutParams(lp2);
        v.addView(v2);

        ImageView v7 = new ImageView(context);
        v7.setId(103);
        ids.put("title_addimg", 103);
        ids.put("titleViewImageViewAdd", 103);
        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(context, 30),
                DensityUtils.dip2px(context, 30));
        lp7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp7.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 15dp right margin keeps the 30dp icon off the screen edge.
        lp7.setMargins(0, 0, DensityUtils.dip2px(context, 15), 0);
        v7.setImageDrawable(BqmmDrawables.getDrawable("setting2x.png", context));
        // Starts GONE, so the bar shows only the back button and title until a caller makes the
        // icon visible.
        v7.setVisibility(View.GONE);
        v7.setLayoutParams(lp7);
        v.addView(v7);

        // The map is stored as the tag only after every id has been put into it, so a caller
        // reading it finds all three views.
        v.setTag(ids);
        return v;
    }

    /**
     * Returns exactly the list page from createListPage, with the same tag map.
     */
    public static View createStoreListLayout(Context context) {
        return createListPage(context);
    }

    /**
     * The pager page with an error image over the pager, shown until the banner has loaded.
     */
    public static View createBannerLayout(Context context) {
        // The pager page root is a RelativeLayout, which is why RelativeLayout.LayoutParams below
        // take effect and the cast to ViewGroup succeeds.
        View banner = createPagerPage(context);
        // This is the same map object createPagerPage set as the tag, so adding to it here exposes
        // the new name without setting the tag again.
        Map<String, Integer> ids = (Map<String, Integer>) banner.getTag();
        ImageView errorImg = new ImageView(context);
        errorImg.setId(304);
        ids.put("bannerImageViewError", 304);
        errorImg.setScaleType(ImageView.ScaleType.FIT_XY);
        errorImg.setImageDrawable(BqmmDrawables.getDrawable("pagefailed_bg.png", context));
        // The image has the same 180dp height as the pager and no position rules, so it sits at
        // the top-left over the pager. It is added last, so it is drawn above the pager until a
        // caller hides it.
        errorImg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(context, 180)));
        ((ViewGroup) banner).addView(errorImg);
        return banner;
    }

    /**
     * The emoji detail page of EmojiViewFactory, with an intro line under the package name and
     * the names EmojiDetail reads.
     */
    public static View createEmojiDetailLayout(Context context) {
        // Every name read below must already be in EmojiViewFactory's tag map. A missing
        // "emoji_detail_name" makes ids.get return null, and unboxing that for findViewById throws
        // a NullPointerException.
        View root = EmojiViewFactory.createEmojiDetailView(context);
        Map<String, Integer> ids = (Map<String, Integer>) root.getTag();
        TextView name = (TextView) root.findViewById(ids.get("emoji_detail_name"));
        TextView info = new TextView(context);
        // Id 134 is written to the map by hand further down, so the two numbers must stay equal.
        info.setId(134);
        RelativeLayout.LayoutParams infoLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // BELOW and ALIGN_LEFT only apply among siblings of one RelativeLayout. The intro line is
        // therefore added to the name view's own parent, and that parent must be a RelativeLayout.
        infoLP.addRule(RelativeLayout.BELOW, name.getId());
        infoLP.addRule(RelativeLayout.ALIGN_LEFT, name.getId());
        info.setTextColor(0xffbcbcbc);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        info.setSingleLine();
        info.setEllipsize(TextUtils.TruncateAt.END);
        // The single-line END ellipsis cuts a long intro to one line ending in an ellipsis, so the
        // text under the name keeps a fixed height.
        info.setLayoutParams(infoLP);
        ((ViewGroup) name.getParent()).addView(info);
        // Each entry copies an existing id under a second name that EmojiDetail reads. If a source
        // name is absent, the alias is stored with a null value.
        ids.put("singleEmojiDetailRootTitleView", ids.get("list_title"));
        ids.put("singleEmojiDetailButtomPackageInfo", ids.get("single_buttomPackageInfo"));
        ids.put("singleEmojiDetailButtomLayout", ids.get("emoji_detail_buttomlayout"));
        ids.put("singleEmojiDetailPackageImageView", ids.get("emoji_detail_packageimg"));
        ids.put("singleEmojiDetailButtonDownload", ids.get("emoji_detail_btn"));
        ids.put("singleEmojiDetailTextViewName", ids.get("emoji_detail_name"));
        ids.put("singleEmojiDetailTextViewInfo", 134);
        ids.put("singleEmojiDetailNewEmojiPrompt", ids.get("new_emoji_tip"));
        ids.put("singleEmojiDetailButtomErrorLayout", ids.get("single_buttomErrorLayout"));
        ids.put("singleEmojiDetailGifMovieView", ids.get("emoji_detail_gif"));
        ids.put("singleEmojiDetailImageViewPNG", ids.get("emoji_detail_png"));
        return root;
    }

    /**
     * Stacks three parts vertically: the title bar, a hidden failed-load layout, then a content
     * area where an empty-state layout lies over an expandable list.
     */
    @SuppressLint("NewApi")
    private static View createListPage(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();

        final LinearLayout repndroot = new LinearLayout(context);
        repndroot.setId(203);
        ids.put("list_root", 203);

        LinearLayout.LayoutParams reprootlp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        repndroot.setOrientation(LinearLayout.VERTICAL);
        repndroot.setBackgroundColor(0xffffffff);
        repndroot.setLayoutParams(reprootlp);

        View titleView = createTitleBar(context);
        // createTitleBar leaves its root without an id, so id 200 is given here. The bar's own
        // child names stay in the bar's tag map and are not copied into this page's map.
        titleView.setId(200);
        ids.put("list_title", 200);
        ids.put("storeListViewTitleView", 200);
        repndroot.addView(titleView);

        FailedLoadLayout failedLoadLayout = new FailedLoadLayout(context);
        failedLoadLayout.setId(204);
        ids.put("list_failedlLoadLayout", 204);
        ids.put("storeListFailedlLoadLayout", 204);
        LinearLayout.LayoutParams flayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        failedLoadLayout.setLayoutParams(flayoutParams);
        // While GONE the failed-load layout takes no space, so the content area sits directly
        // under the title bar.
        failedLoadLayout.setVisibility(View.GONE);
        repndroot.addView(failedLoadLayout);

        // 中间主体内容
        RelativeLayout rootv = new RelativeLayout(context);
        rootv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The list and the empty layout both fill the same RelativeLayout. The empty layout is
        // added after the list, so it is drawn on top of it.
        ExpandableListView lv = new ExpandableListView(context);
        RelativeLayout.LayoutParams lvlp_rv2_rv1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Passing null removes the divider drawn between rows; the group and list items draw their
        // own separator lines instead.
        lv.setDivider(null);
        lv.setVerticalScrollBarEnabled(false);
        lv.setScrollingCacheEnabled(true);
        lv.setGroupIndicator(null); // to remove the indicator
        lv.setId(201);
        ids.put("list_expand", 201);
        ids.put("storeListExpandableListView", 201);
        lv.setLayoutParams(lvlp_rv2_rv1);
        rootv.addView(lv);

        EmptyLayout failemptLay = new EmptyLayout(context);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        failemptLay.setId(202);
        ids.put("list_empty", 202);
        ids.put("storeListEmptyLayout", 202);
        failemptLay.setLayoutParams(lparams);
        // Because this is added last, the empty layout covers the list whenever it is visible, and
        // callers switch between the two through the ids 201 and 202.
        rootv.addView(failemptLay);

        repndroot.addView(rootv);

        repndroot.setTag(ids);

        return repndroot;
    }

    /**
     * Builds a 180dp ViewPager with a caption and an empty RadioGroup aligned to its bottom edge,
     * all inside a RelativeLayout root.
     */
    private static View createPagerPage(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();

        final RelativeLayout detailView = new RelativeLayout(context);
        // The root uses AbsListView.LayoutParams, matching how a view placed directly inside a
        // list is sized.
        detailView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ViewPager v = new ViewPager(context);
        RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 180));
        // The id has to be set before pointsLayout reads v.getId() for its ALIGN_BOTTOM rule.
        // Without it, the rule would anchor to no view.
        v.setId(301);
        ids.put("page_view", 301);
        ids.put("bannerViewPager", 301);
        v.setLayoutParams(lpv);
        detailView.addView(v);

        LinearLayout pointsLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams pointsLayoutLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Aligning the bottom to the pager's bottom overlays the caption and dots on the lower
        // edge of the pager instead of placing them below it.
        pointsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, v.getId());
        pointsLayout.setOrientation(LinearLayout.VERTICAL);
        pointsLayout.setLayoutParams(pointsLayoutLayoutParams);

        TextView v2 = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        v2.setId(302);
        ids.put("page_tev", 302);
        ids.put("bannerTextViewText", 302);
        v2.setGravity(Gravity.CENTER);
        v2.setTextColor(Color.WHITE);
        v2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The caption starts GONE, so only the indicator group shows until a caller sets and
        // reveals the text.
        v2.setVisibility(View.GONE);
        v2.setLayoutParams(lp2);
        pointsLayout.addView(v2);

        RadioGroup v1 = new RadioGroup(context);
        v1.setId(303);
        ids.put("page_points", 303);
        ids.put("bannerRadioGroupPoints", 303);
        pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 10));
        v1.setGravity(Gravity.CENTER_HORIZONTAL);
        v1.setOrientation(LinearLayout.HORIZONTAL);
        v1.setLayoutParams(lp1);
        pointsLayout.addView(v1);
        detailView.addView(pointsLayout);

        // Callers find the pager, caption and indicator group through this map under the names
        // page_view/bannerViewPager, page_tev/bannerTextViewText and
        // page_points/bannerRadioGroupPoints.
        detailView.setTag(ids);
        return detailView;
    }

    /**
     * Builds one store row: a 63dp icon with a "new" badge, a title/intro/time column, a download
     * button on the right and a thin rule under the icon.
     */
    @SuppressLint("NewApi")
    public static View createListItem(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();

        final RelativeLayout rootv = new RelativeLayout(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // StateListDrawable uses the first state set that matches, in the order added. A pressed,
        // enabled row matches the pressed entry before the enabled one and gets light grey
        // (0xffefefef). An enabled row in none of the earlier states gets white, and a disabled
        // row in no listed state matches nothing and has no background.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_checked}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffefefef, 0xffefefef}));
        bg.addState(new int[]{android.R.attr.state_focused}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffefefef, 0xffefefef}));
        bg.addState(new int[]{android.R.attr.state_selected}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffefefef, 0xffefefef}));
        bg.addState(new int[]{android.R.attr.state_pressed}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffefefef, 0xffefefef}));
        bg.addState(new int[]{android.R.attr.state_enabled}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff}));
        rootv.setBackgroundDrawable(bg);
        rootv.setId(400);
        ids.put("listitem_root", 400);
        rootv.setLayoutParams(lp);
        ImageView imgv = new ImageView(context);
        // The icon is 63dp square with 15dp margins on every side, so it takes 15 + 63 + 15 = 93dp
        // of row height. With WRAP_CONTENT height, that sets the row's minimum height.
        RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 63), DensityUtils.dip2px(context, 63));
        lpv.setMargins(DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 15));
        imgv.setLayoutParams(lpv);
        imgv.setId(401);
        ids.put("listitem_img", 401);
        rootv.addView(imgv);

        ImageView isNewImgv = new ImageView(context);
        isNewImgv.setId(410);
        ids.put("new_emoji", 410);
        RelativeLayout.LayoutParams newImgvLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 40), DensityUtils.dip2px(context, 40));
        // With only a 10dp left margin, the 40dp badge starts at the row's top-left and overlaps
        // the top-left corner of the icon, whose margins are 15dp.
        newImgvLP.setMargins(DensityUtils.dip2px(context, 10), 0, 0, 0);
        newImgvLP.addRule(RelativeLayout.ALIGN_TOP);
        isNewImgv.setLayoutParams(newImgvLP);
        isNewImgv.bringToFront();
        isNewImgv.setImageDrawable(BqmmDrawables.getDrawable("new3x.png", context));
        rootv.addView(isNewImgv);


        // The download button is 65dp by 40dp, vertically centered, with a 10dp right margin. Its
        // id 403 is set before the content column reads it for LEFT_OF.
        AnimDownloadProgressButton tv2 = new AnimDownloadProgressButton(context);
        RelativeLayout.LayoutParams lpv2 = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 65), DensityUtils.dip2px(context, 40));
        tv2.setId(403);
        ids.put("detail_btndown", 403);
        lpv2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpv2.addRule(RelativeLayout.CENTER_VERTICAL);
        lpv2.setMargins(0, 0, DensityUtils.dip2px(context, 10), 0);
        tv2.setTextColor(0xff36cab6);
        tv2.setGravity(Gravity.CENTER);
        tv2.setBackgroundDrawable(BqmmDrawables.getButtonBackground());
        tv2.setLayoutParams(lpv2);
        rootv.addView(tv2);

        View readLineV = new TextView(context);
        // The height 2 is raw pixels, not dp, so the rule gets thinner relative to the layout on
        // denser screens. BELOW places it after the icon's 15dp bottom margin.
        RelativeLayout.LayoutParams readLineVLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        readLineVLP.addRule(RelativeLayout.BELOW, imgv.getId());
        // The 10dp margin on each side keeps the rule from touching the row edges.
        readLineVLP.setMargins(DensityUtils.dip2px(context, 10), 0, DensityUtils.dip2px(context, 10), 0);
        readLineV.setBackgroundColor(0xffbcbcbc);
        readLineV.setLayoutParams(readLineVLP);
        rootv.addView(readLineV);


        LinearLayout v = new LinearLayout(context);
        // RIGHT_OF the icon and LEFT_OF the button bound the column's width between those two
        // views, so long text wraps or clips instead of running under the button.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        v.setId(402);
        ids.put("listitem_content", 402);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.RIGHT_OF, imgv.getId());
        lp2.addRule(RelativeLayout.LEFT_OF, tv2.getId());
        lp2.setMargins(DensityUtils.dip2px(context, 15), 0, 0, 0);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setLayoutParams(lp2);

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lpv1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is kept to one line, while the intro below may take up to two.
        tv.setSingleLine(true);
        tv.setId(404);
        ids.put("listitem_title", 404);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setTextColor(0xff303030);
        tv.setLayoutParams(lpv1);
        v.addView(tv);

        tv = new TextView(context);
        lpv1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(0xffbcbcbc);
        tv.setMaxLines(2);
        tv.setId(405);
        ids.put("listitem_tro", 405);
        // A 5dp top margin separates the intro from the title; the time line below uses the same
        // spacing.
        lpv1.setMargins(0, DensityUtils.dip2px(context, 5), 0, 0);
        tv.setLayoutParams(lpv1);
        v.addView(tv);

        TextView tv4 = new TextView(context);
        LinearLayout.LayoutParams lpv4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv4.setTextColor(0xff9a9a9a);
        // The time line starts GONE and takes no space until a caller shows it.
        tv4.setVisibility(View.GONE);
        tv4.setId(406);
        ids.put("listitem_time", 406);
        lpv4.setMargins(0, DensityUtils.dip2px(context, 5), 0, 0);
        tv4.setLayoutParams(lpv4);
        v.addView(tv4);
        rootv.addView(v);

        rootv.setTag(ids);
        return rootv;
    }

    /**
     * Builds a white group-header row with a grey title and a 2px rule beneath it. Its tag map
     * holds only the title id, under the name groupitme_title.
     */
    public static View createGroupItem(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        RelativeLayout groupItemRl = new RelativeLayout(context);
        AbsListView.LayoutParams loadMorelp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        groupItemRl.setBackgroundColor(Color.WHITE);
        groupItemRl.setLayoutParams(loadMorelp);

        TextView groupTxt = new TextView(context);
        RelativeLayout.LayoutParams groupTxtLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        groupTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        groupTxt.setTextColor(0xff6f6f6f);
        groupTxt.setId(501);
        ids.put("groupitme_title", 501);
        // The 14dp margins on all sides give the header its height around the single text line.
        groupTxtLP.setMargins(DensityUtils.dip2px(context, 14), DensityUtils.dip2px(context, 14), DensityUtils.dip2px(context, 14),
                DensityUtils.dip2px(context, 14));
        groupTxt.setLayoutParams(groupTxtLP);
        groupItemRl.addView(groupTxt);

        // The tag is set before the rule is added, which does not matter because the rule gets no
        // id and no name.
        groupItemRl.setTag(ids);

        TextView readLineV = new TextView(context);
        // As in the list row, the rule is 2 raw pixels high, sits below the title through its id
        // 501 and is inset 10dp on each side.
        RelativeLayout.LayoutParams readLineVLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        readLineVLP.addRule(RelativeLayout.BELOW, groupTxt.getId());
        readLineVLP.setMargins(DensityUtils.dip2px(context, 10), 0, DensityUtils.dip2px(context, 10), 0);
        readLineV.setBackgroundColor(0xffbcbcbc);
        readLineV.setLayoutParams(readLineVLP);
        groupItemRl.addView(readLineV);

        return groupItemRl;
    }

    /**
     * Builds a full-screen grey page with a column centered in it: an image area holding a hidden
     * failure image and a 30dp spinner, then a two-line message.
     */
    @SuppressLint("NewApi")
    public static View createErrorPage(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        RelativeLayout root = new RelativeLayout(context);
        root.setId(600);
        ids.put("pageerrLayout", 600);
        ViewGroup.LayoutParams rootLP = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        root.setBackgroundColor(0xffebebeb);
        root.setLayoutParams(rootLP);

        RelativeLayout errorRoot = new RelativeLayout(context);
        RelativeLayout.LayoutParams errorRootLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        errorRoot.setLayoutParams(errorRootLP);

        LinearLayout errorLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams errorLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT on a WRAP_CONTENT column keeps the image, spinner and text together in
        // the middle of the screen whatever the text length.
        errorLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setLayoutParams(errorLayoutLP);

        RelativeLayout errorImgLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams errorImgLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorImgLP.gravity = Gravity.CENTER_HORIZONTAL;
        errorImgLayout.setLayoutParams(errorImgLP);

        ImageView errorImg = new ImageView(context);
        errorImg.setId(601);
        ids.put("img_error_layout", 601);
        ids.put("errorLayoutImageView", 601);
        RelativeLayout.LayoutParams errorImgLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        errorImg.setContentDescription(null);
        errorImg.setBackgroundDrawable(BqmmDrawables.getDrawable("pagefailed_bg.png", context));
        // The image starts GONE while the spinner stays visible, so the page first appears as a
        // loading state; callers switch views through ids 601 and 603.
        errorImg.setVisibility(View.GONE);
        errorImg.setLayoutParams(errorImgLayoutLP);
        errorImgLayout.addView(errorImg);

        ProgressBar animProgress = new ProgressBar(context);
        animProgress.setId(603);
        ids.put("animProgress", 603);
        ids.put("errorLayoutProgress", 603);
        RelativeLayout.LayoutParams animProgressLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 30), DensityUtils.dip2px(context, 30));
        // The spinner is centered horizontally within the image area, while the image itself has
        // no rules and sits at that area's top-left.
        animProgressLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        animProgress.setLayoutParams(animProgressLP);
        errorImgLayout.addView(animProgress);

        errorLayout.addView(errorImgLayout);

        TextView errorTxt = new TextView(context);
        LinearLayout.LayoutParams errorTxtLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorTxtLP.gravity = Gravity.CENTER;
        errorTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        errorTxt.setId(602);
        ids.put("tv_error_layout", 602);
        ids.put("errorLayoutTextView", 602);
        errorTxtLP.setMargins(0, DensityUtils.dip2px(context, 10), 0, 0);
        // Fixing the text at exactly two lines keeps the column's height, and so the centered
        // position, the same for one-line and two-line messages.
        errorTxt.setLines(2);
        errorTxt.setTextColor(0xffbcbcbc);
        errorTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        errorTxt.setLayoutParams(errorTxtLP);
        errorLayout.addView(errorTxt);

        errorRoot.addView(errorLayout);

        root.addView(errorRoot);

        // Callers reach the image, spinner and text through this map, each under two names, plus
        // the root under pageerrLayout.
        root.setTag(ids);
        return root;
    }
}
