/*
 * Builds the package info screen as a vertical LinearLayout. It holds a header bar, then a grid
 * that starts GONE, then a ScrollView. Inside the ScrollView, one column stacks a cover image, a
 * name row with action and download buttons, a description, a section title flanked by rule lines,
 * an emoji grid, an author row, a divider, a notice and a footer. Every view is created once in
 * the constructor. All of them are public final fields except the avatar and author name, which
 * only setAuthor writes. Callers fill in text and images and switch visibility on the exposed
 * views.
 */
package com.ixdetec.bqmmsdk.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.valnezo.sdk.image.IdGenerator;
import com.ixdetec.bqmmsdk.resourceutil.strings.StringKeys;
import com.ixdetec.bqmmsdk.widget.InnerGridView;
import com.ixdetec.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;

/**
 * 表情包信息页
 */
public class PackageInfoView extends LinearLayout {

    /**
     * Layout only. It holds a header, a package grid that starts hidden, and a scrolling info
     * page, all built in the constructor.
     */
    public final View statusBar;
    /**
     * detailView is a direct child of this layout, just under the header. emojiList lives inside
     * the scrolling column instead.
     */
    public final InnerGridView detailView;
    public final EmojiGridView emojiList;
    public final ImageView coverImage;
    public final TextView nameView, descriptionView, footerView, noticeView, sectionTitle;
    public final Button actionButton;
    public final DownloadButton downloadButton;
    /**
     * The author row is public, while its avatar and name children are private. A caller can reach
     * the clickable row itself, but changes its content only through setAuthor.
     */
    public final RelativeLayout authorLayout;
    /**
     * Private, and set only through setAuthor.
     */
    private final ImageView avatarView;
    private final TextView authorNameView;

    /**
     * The deprecation warning being suppressed comes from setBackgroundDrawable on the download
     * button, the only background setter on older releases.
     */
    @SuppressWarnings("deprecation")
    public PackageInfoView(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        setOrientation(VERTICAL);
        // These MATCH_PARENT params only last if the parent adds this view without params of its
        // own. Explicit params passed to addView replace them.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        statusBar = HeaderBarFactory.create(context);
        addView(statusBar);

        detailView = new InnerGridView(context);
        // The grid and the scroll view both ask for MATCH_PARENT height. While the grid is visible
        // it takes all the space under the header, so it starts GONE to leave room for the scroll
        // view.
        detailView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        detailView.setVisibility(View.GONE);
        addView(detailView);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        // A ScrollView accepts only one direct child, and adding a second throws
        // IllegalStateException. So every scrolling section goes into this one column.
        LinearLayout linearLayout = new LinearLayout(context);
        {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // WRAP_CONTENT height lets the column grow with its content. The ScrollView scrolls
            // once the column is taller than the space under the header.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            coverImage = new ImageView(context);
            {
                coverImage.setScaleType(ScaleType.FIT_XY);
                // The cover height follows the screen width at a 1.8:1 ratio, truncated to an int.
                // For example, a 1080 px wide screen gives 600 px, and FIT_XY stretches the image
                // to that box.
                coverImage.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (DensityUtil.getScreenWidth() / 1.8)));

            }
            linearLayout.addView(coverImage);

            RelativeLayout nameLayout = new RelativeLayout(context);
            {
                nameLayout.setPadding(DensityUtil.dp2px(14f), 0, DensityUtil.dp2px(14f), 0);
                // The row has a fixed 58 dp height, and its children are all CENTER_VERTICAL, so
                // the name and both buttons share one centre line.
                nameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtil.dp2px(58f)));
                nameView = new TextView(context);
                {
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    nameView.setTextColor(0xff303030);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    nameView.setLayoutParams(layoutParams);
                }
                nameLayout.addView(nameView);

                actionButton = new Button(context);
                {
                    actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    actionButton.setTextColor(0xffacacac);
                    actionButton.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, DensityUtil.dp2px(24f));
                    // Centered in the name row, between the name and the download button. It
                    // starts hidden.
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    actionButton.setLayoutParams(layoutParams);
                }
                nameLayout.addView(actionButton);

                downloadButton = new DownloadButton(context);
                {
                    downloadButton.setBackgroundDrawable(BqmmDrawables.getButtonBackground());
                    downloadButton.setGravity(Gravity.CENTER);
                    downloadButton.setPadding(0, 0, 0, 0);
                    downloadButton.setTextColor(0xff1ac6df);
                    // Only the downloading text color goes through ResourceUtils, falling back to
                    // white when that key gives nothing. The normal text color stays fixed.
                    downloadButton.setDownloadingTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloading", 0xffffffff));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(65f), DensityUtil.dp2px(35f));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    downloadButton.setLayoutParams(layoutParams);
                }
                nameLayout.addView(downloadButton);
            }
            linearLayout.addView(nameLayout);

            descriptionView = new TextView(context);
            {
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                descriptionView.setTextColor(0xffbcbcbc);
                // Adds 5 px between lines on top of normal 1x spacing.
                descriptionView.setLineSpacing(5, 1);
                // The 14 dp side padding matches the name row and the section row, so the
                // description's text lines up with the name above it.
                descriptionView.setPadding(DensityUtil.dp2px(14f), 0, DensityUtil.dp2px(14f), 0);
                descriptionView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            }
            linearLayout.addView(descriptionView);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            {
                relativeLayout.setPadding(DensityUtil.dp2px(14f), 0, DensityUtil.dp2px(14f), 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                // 20 dp of space above the section title separates it from the description.
                layoutParams.setMargins(0, DensityUtil.dp2px(20f), 0, 0);
                relativeLayout.setLayoutParams(layoutParams);

                sectionTitle = new TextView(context);
                {
                    // The two rule lines on either side anchor to this id.
                    sectionTitle.setId(IdGenerator.generateId());
                    sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    sectionTitle.setTextColor(0xffbcbcbc);
                    sectionTitle.setText(StringKeys.emojiSectionText);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
                    // Only the title is centred. Both rule lines take their position from it, so a
                    // longer title makes them shorter.
                    layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    sectionTitle.setLayoutParams(layoutParams2);
                }
                relativeLayout.addView(sectionTitle);

                TextView t = new TextView(context);
                {
                    t.setBackgroundColor(0xffbcbcbc);
                    // MATCH_PARENT width combined with LEFT_OF fills from the row's left padding
                    // up to the title. The next line mirrors this on the right, with a 10 dp gap
                    // on each side of the title.
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, 1);
                    layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams2.addRule(RelativeLayout.LEFT_OF, sectionTitle.getId());
                    layoutParams2.setMargins(0, 0, DensityUtil.dp2px(10f), 0);
                    t.setLayoutParams(layoutParams2);
                }
                relativeLayout.addView(t);

                t = new TextView(context);
                {
                    t.setBackgroundColor(0xffbcbcbc);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, 1);
                    layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams2.addRule(RelativeLayout.RIGHT_OF, sectionTitle.getId());
                    layoutParams2.setMargins(DensityUtil.dp2px(10f), 0, 0, 0);
                    t.setLayoutParams(layoutParams2);
                }
                relativeLayout.addView(t);
            }
            linearLayout.addView(relativeLayout);

            emojiList = new EmojiGridView(context);
            {
                emojiList.setGravity(Gravity.CENTER_HORIZONTAL);
                // The 14 dp padding on every side matches the 14 dp side insets of the rows above,
                // so the grid's cells line up with that text.
                emojiList.setPadding(DensityUtil.dp2px(14f), DensityUtil.dp2px(14f), DensityUtil.dp2px(14f), DensityUtil.dp2px(14f));
                emojiList.setVerticalScrollBarEnabled(false);
                emojiList.setScrollingCacheEnabled(true);
                emojiList.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            }
            linearLayout.addView(emojiList);

            // Declared outside the block so the divider below can reuse the same side inset.
            int hPadding;
            authorLayout = new RelativeLayout(context);
            {
                authorLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                int vPadding = DensityUtil.toPx(8);
                hPadding = DensityUtil.toPx(20);
                authorLayout.setPadding(hPadding, vPadding, hPadding, vPadding);
                // Clickable so the whole row, not just its children, receives taps.
                authorLayout.setClickable(true);

                // The id is made before the avatar so the name can be placed RIGHT_OF it.
                int id = IdGenerator.generateId();
                avatarView = new ImageView(context);
                {
                    avatarView.setId(id);
                    // The float size is cast to int for both sides, which drops any fraction. For
                    // example, 94.5 px becomes a 94 px square.
                    float x = DensityUtil.toPxFloat(36);
                    avatarView.setLayoutParams(new RelativeLayout.LayoutParams((int)x, (int)x));
                }
                authorLayout.addView(avatarView);

                authorNameView = new TextView(context);
                {
                    authorNameView.setTextColor(0xff333333);
                    // The size is given in pixels, so unlike the SP sizes elsewhere it does not
                    // follow the system font scale.
                    authorNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.toPxFloat(18));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    params.addRule(RelativeLayout.RIGHT_OF, id);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    // A 10-unit gap, converted by toPx, separates the name from the avatar it sits
                    // RIGHT_OF.
                    params.leftMargin = DensityUtil.toPx(10);
                    authorNameView.setLayoutParams(params);
                }
                authorLayout.addView(authorNameView);

                TextView subTextView = new TextView(context);
                {
                    // A fixed label set directly here, not read from StringKeys or ResourceUtils
                    // like the other texts. It sits at the row's right edge.
                    subTextView.setText("表情作者主页 >");
                    subTextView.setTextColor(0xff656565);
                    subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.toPxFloat(14));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    subTextView.setLayoutParams(params);
                }
                authorLayout.addView(subTextView);
            }
            linearLayout.addView(authorLayout);

            View divider = new View(context);
            {
                // The height is 1 raw pixel, not dp, so the line stays one pixel thick at every
                // density.
                divider.setBackgroundColor(0xfffbfbfb);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 1);
                // Inset by the author row's horizontal padding, so the line lines up with that
                // row's content.
                layoutParams.leftMargin = hPadding;
                layoutParams.rightMargin = hPadding;
                divider.setLayoutParams(layoutParams);
            }
            linearLayout.addView(divider);

            noticeView = new TextView(context);
            {
                noticeView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                noticeView.setTextColor(0xffbcbcbc);
                noticeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                noticeView.setText(StringKeys.noticeText);
                noticeView.setGravity(Gravity.CENTER_HORIZONTAL);
                // The notice has 10 dp of bottom padding and the footer below has 5 dp of top
                // padding, so the two texts sit 15 dp apart.
                noticeView.setPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(20), DensityUtil.dp2px(20), DensityUtil.dp2px(10));
            }
            linearLayout.addView(noticeView);

            footerView = new TextView(context);
            {
                footerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                footerView.setText(StringKeys.footerText);
                footerView.setTextColor(0xff000080);
                footerView.setGravity(Gravity.CENTER_HORIZONTAL);
                footerView.setPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(5), DensityUtil.dp2px(20), DensityUtil.dp2px(20));
            }
            linearLayout.addView(footerView);
        }
        scrollView.addView(linearLayout);
        addView(scrollView);
    }

    /**
     * Loads the avatar through ImageLoader and sets the author name.
     */
    public void setAuthor(String avatarUrl, String name) {
        // The loader is bound to avatarView, so the image at avatarUrl ends up in that view. The
        // name is set directly on the text view. Like any view setter, this call belongs on the UI
        // thread.
        ImageLoader.with(avatarView).load(avatarUrl);
        authorNameView.setText(name);
    }
}
