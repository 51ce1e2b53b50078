/*
 * Builds two Android view trees in code instead of XML: an emoji settings screen and one row of
 * its downloaded-emoji list. Each builder gives its key children fixed numeric ids and stores a
 * map from string key to id as the root view's tag. A caller holding the root can read that map
 * and pass an id to findViewById. The screen stacks a title bar over a scroll view; the row places
 * an icon left, a remove button right, the name between them and a divider below.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.widget.InnerListView;

import java.util.HashMap;
import java.util.Map;

public final class SettingViewFactory {
    /**
     * Keys list_title through setting_record map to ids 800–806. Each map value must equal the id
     * set on the view, or a lookup by that key finds nothing.
     */
    public static View createSettingView(Context context) {
        Map<String, Integer> mResIDs = new HashMap<String, Integer>();
        LinearLayout viewLayout = new LinearLayout(context);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; these raw values are used for every
        // LayoutParams below.
        LinearLayout.LayoutParams viewLayoutLp = new LinearLayout.LayoutParams(-1, -1);
        viewLayout.setBackgroundColor(Color.WHITE);
        viewLayout.setOrientation(LinearLayout.VERTICAL);
        viewLayout.setLayoutParams(viewLayoutLp);
        // 标题栏
        View mSettingTitle = LayoutFactory.createTitleBar(context);
        mSettingTitle.setId(800);
        mResIDs.put("list_title", Integer.valueOf(800));
        viewLayout.addView(mSettingTitle);

        // 主体部分
        ScrollView mSettingContent = new ScrollView(context);
        // The scroll area wraps its content height and sits directly under the title bar in the
        // vertical root.
        LinearLayout.LayoutParams mSettingContentLp = new LinearLayout.LayoutParams(-1, -2);
        mSettingContent.setId(801);
        mResIDs.put("setting_scrollview", Integer.valueOf(801));
        mSettingContent.setLayoutParams(mSettingContentLp);

        LinearLayout mSettingLayout = new LinearLayout(context);
        mSettingLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mSettingLayoutLp = new LinearLayout.LayoutParams(-1, -2);
        mSettingLayout.setLayoutParams(mSettingLayoutLp);

        // 已下载文件部分以listView形式显示
        RelativeLayout mDownLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams mDownLayoutLp = new LinearLayout.LayoutParams(-1, -2);
        // Horizontal padding of 14 goes through DensityUtils.dip2px; there is no vertical padding.
        mDownLayout.setPadding(DensityUtils.dip2px(context, 14), 0, DensityUtils.dip2px(context, 14),
                0);
        mDownLayout.setId(802);
        mResIDs.put("setting_downlayout", Integer.valueOf(802));
        mDownLayout.setLayoutParams(mDownLayoutLp);
        // 已下载
        TextView mDownTitle = new TextView(context);
        // The id must be set before the list's BELOW rule reads it through getId(). Without an id,
        // that rule would point at View.NO_ID.
        mDownTitle.setId(803);
        mResIDs.put("setting_downtitle", Integer.valueOf(803));
        RelativeLayout.LayoutParams mDownTitleLp = new RelativeLayout.LayoutParams(-2, -2);
        mDownTitleLp.setMargins(0, DensityUtils.dip2px(context, 20), 0, 0);
        mDownTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDownTitle.setTextColor(0xffBCBCBC);
        mDownTitle.setText("已下载表情");
        mDownTitle.setLayoutParams(mDownTitleLp);
        mDownLayout.addView(mDownTitle);

        InnerListView mSettingList = new InnerListView(context);
        mSettingList.setId(804);
        mResIDs.put("setting_list", Integer.valueOf(804));
        RelativeLayout.LayoutParams mSettingListLp = new RelativeLayout.LayoutParams(-1, -2);
        mSettingListLp.addRule(RelativeLayout.BELOW, mDownTitle.getId());
        // A cache colour hint of 0 is transparent, so the list is not painted with a dark fill
        // while scrolling over the white background.
        mSettingList.setCacheColorHint(0);
        // Passing a null divider and setting its height to 0 together remove both the line and its
        // gap between rows.
        mSettingList.setDivider(null);// 不显示分割线
        mSettingList.setDividerHeight(0);
        mSettingList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        // In normal transcript mode the list scrolls to the newest item on data changes only if
        // the last item was already visible.
        mSettingList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        mSettingList.setLayoutParams(mSettingListLp);
        mDownLayout.addView(mSettingList);

        mSettingLayout.addView(mDownLayout);
        // 我收藏的
        Button mSettingCollection = new Button(context);
        mSettingCollection.setId(805);
        mResIDs.put("setting_collection", Integer.valueOf(805));
        LinearLayout.LayoutParams mSettingCollectionLp = new LinearLayout.LayoutParams(-1, -2);
        mSettingCollection.setBackgroundColor(Color.TRANSPARENT);
        mSettingCollection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mSettingCollection.setTextColor(0xff303030);
        mSettingCollection.setGravity(Gravity.LEFT);
        mSettingCollection.setText("我收藏的表情");
        mSettingCollection.setPadding(DensityUtils.dip2px(context, 14),
                DensityUtils.dip2px(context, 10), DensityUtils.dip2px(context, 14),
                DensityUtils.dip2px(context, 10));
        mSettingCollection.setLayoutParams(mSettingCollectionLp);
        // INVISIBLE still reserves the button's space, unlike GONE. Something must set it to
        // VISIBLE before it shows.
        mSettingCollection.setVisibility(View.INVISIBLE);
        mSettingLayout.addView(mSettingCollection);
        // 分割线
        TextView mSettingFengeline = new TextView(context);
        // The divider is 1 raw pixel high, not 1 dp, and it starts invisible like the buttons
        // around it.
        mSettingFengeline.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        mSettingFengeline.setBackgroundColor(0xffBCBCBC);
        mSettingFengeline.setVisibility(View.INVISIBLE);
        mSettingLayout.addView(mSettingFengeline);
        // 记录
        Button mSettingRecord = new Button(context);
        // The record button repeats the collection button's style. Id 806 is the last of the 800
        // range used here.
        mSettingRecord.setId(806);
        mResIDs.put("setting_record", Integer.valueOf(806));
        LinearLayout.LayoutParams mSettingRecordLp = new LinearLayout.LayoutParams(-1, -2);
        mSettingRecord.setBackgroundColor(Color.TRANSPARENT);
        mSettingRecord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mSettingRecord.setTextColor(0xff303030);
        mSettingRecord.setGravity(Gravity.LEFT);
        mSettingRecord.setText("表情下载列表");
        mSettingRecord.setPadding(DensityUtils.dip2px(context, 14),
                DensityUtils.dip2px(context, 10), DensityUtils.dip2px(context, 14),
                DensityUtils.dip2px(context, 10));
        mSettingRecord.setLayoutParams(mSettingRecordLp);
        mSettingRecord.setVisibility(View.INVISIBLE);
        mSettingLayout.addView(mSettingRecord);

        // The ScrollView gets exactly one child, this vertical layout, which holds the downloaded
        // section, both buttons and the divider.
        mSettingContent.addView(mSettingLayout);
        viewLayout.addView(mSettingContent);

        // Only the root carries the id map, so the caller must keep the returned view to resolve
        // children.
        viewLayout.setTag(mResIDs);
        // 返回总布局
        return viewLayout;
    }

    /**
     * 创建表情设置列表的item
     */
    public static View createSettingItemView(Context context) {

        // Row ids are 900, 901 and 903–905, with 902 not used. Keys such as settingitem_img and
        // settingitem_del are stored in the root's tag map.
        Map<String, Integer> mResIDs = new HashMap<>();
        RelativeLayout mSettingItemView = new RelativeLayout(context);
        // AbsListView.LayoutParams matches the list parent this row is built for: full width,
        // height wrapping the content.
        AbsListView.LayoutParams mSettingItemViewLp = new AbsListView.LayoutParams(-1, -2);
        mSettingItemView.setBackgroundColor(Color.WHITE);
        mSettingItemView.setId(900);
        mResIDs.put("listitem_view", Integer.valueOf(900));
        mSettingItemView.setLayoutParams(mSettingItemViewLp);
        // 表情图标
        ImageView mSettingItemImg = new ImageView(context);
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(context, 50), DensityUtils.dip2px(context, 50));
        // Id 901 is read by the name's RIGHT_OF rule and the divider's BELOW rule, so it must stay
        // set.
        mSettingItemImg.setId(901);
        iconLp.setMargins(DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 15),
                DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 15));
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // This call replaces the margins set just above. The icon ends with 5 of dip2px margin on
        // top and bottom and none on the sides.
        iconLp.setMargins(0, DensityUtils.dip2px(context, 5), 0, DensityUtils.dip2px(context, 5));
        mSettingItemImg.setLayoutParams(iconLp);
        mResIDs.put("settingitem_img", Integer.valueOf(901));
        mSettingItemView.addView(mSettingItemImg);
        // 删除
        Button mSettingItmeDel = new Button(context);
        RelativeLayout.LayoutParams delLp = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(context, 65), DensityUtils.dip2px(context, 35));
        // Id 903 is read by the name's LEFT_OF rule, which keeps the name from running under the
        // button.
        mSettingItmeDel.setId(903);
        mResIDs.put("settingitem_del", Integer.valueOf(903));
        delLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delLp.addRule(RelativeLayout.CENTER_VERTICAL);
        mSettingItmeDel.setText("移除");
        mSettingItmeDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mSettingItmeDel.setTextColor(0xffe98182);
        // 不可点击时的样式
        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setColor(Color.TRANSPARENT);
        // The stroke width is 1 raw pixel with a 5-pixel corner radius, the same as the normal
        // state below.
        disableDrawable.setStroke(1, 0xffBCBCBC);
        disableDrawable.setCornerRadius(5.0F);
        // 点击后的样式
        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setColor(0x6633b5e5);
        // 没点击时的样式
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(Color.TRANSPARENT);
        normalDrawable.setStroke(1, 0xffBCBCBC);
        normalDrawable.setCornerRadius(5.0F);
        // 色彩选择器
        StateListDrawable colorListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states all match, in the order they were
        // added. A minus sign means the state must be absent. For example, an enabled, pressed
        // button skips the disabled entry and matches the pressed entry before reaching the
        // enabled one.
        colorListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        colorListDrawable.addState(new int[]{android.R.attr.state_focused}, pressDrawable);
        colorListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        colorListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        mSettingItmeDel.setBackgroundDrawable(colorListDrawable);
        mSettingItmeDel.setGravity(Gravity.CENTER);
        mSettingItmeDel.setLayoutParams(delLp);
        mSettingItemView.addView(mSettingItmeDel);
        // 名称
        TextView mSettingItemName = new TextView(context);
        // MATCH_PARENT width is bounded by the LEFT_OF and RIGHT_OF rules, so the name fills only
        // the gap between icon and button.
        RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(-1, -1);
        mSettingItemName.setId(904);
        mResIDs.put("settingitem_name", Integer.valueOf(904));
        nameLp.addRule(RelativeLayout.CENTER_VERTICAL);
        nameLp.addRule(RelativeLayout.LEFT_OF, mSettingItmeDel.getId());
        nameLp.addRule(RelativeLayout.RIGHT_OF, mSettingItemImg.getId());
        mSettingItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mSettingItemName.setTextColor(0xff303030);
        // A single line keeps long names from growing the row's height.
        mSettingItemName.setSingleLine(true);
        mSettingItemName.setGravity(Gravity.LEFT);
        nameLp.setMargins(DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5),
                DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5));
        mSettingItemName.setLayoutParams(nameLp);
        mSettingItemView.addView(mSettingItemName);
        // 分割线
        TextView mSettingLine = new TextView(context);
        mSettingLine.setId(905);
        mResIDs.put("item_blog_line", Integer.valueOf(905));
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(-1, 1);
        // Placing the line below the icon makes the row height the 50-unit icon plus its top and
        // bottom margins, then one pixel of line.
        lineLp.addRule(RelativeLayout.BELOW, mSettingItemImg.getId());
        mSettingLine.setBackgroundColor(0xffBCBCBC);
        mSettingLine.setLayoutParams(lineLp);
        mSettingItemView.addView(mSettingLine);

        // As with the settings screen, children are found later through the root's tag map.
        mSettingItemView.setTag(mResIDs);
        return mSettingItemView;
    }
}
