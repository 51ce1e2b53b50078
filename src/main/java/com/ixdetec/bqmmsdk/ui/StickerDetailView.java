/*
 * Builds, in code, the detail screen for a sticker set: a title bar, a hidden FailedLoadView, and
 * a scroll view below them. The scroll view holds a cover image, a title row with a download
 * button, an intro, a labelled divider, an EmojiGridView, an author card and two text notes. Most
 * child views are public final fields for outside code to fill and show. The author avatar and
 * name are private and are set only through bindAuthor. Sizes come from DensityUtils conversions
 * of dp or pt values, except the cover height, which follows the screen width.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.loader.view.FailedLoadView;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.resourceutil.ViewIdGenerator;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

public final class StickerDetailView extends LinearLayout {

    public final View header;
    public final FailedLoadView loadingView;
    public final ImageView coverImage;
    public final TextView titleView;
    public final ProgressButton downloadButton;
    private Button actionButton;
    public final TextView introView;
    private TextView authorLabel;
    public final EmojiGridView descriptionView;
    public final RelativeLayout authorCard;
    /**
     * Private, like authorNameView, so outside code fills it only through bindAuthor.
     */
    private final ImageView avatarView;
    private final TextView authorNameView;
    public final TextView tipView;
    public final TextView hintView;

    public StickerDetailView(Context context) {
        super(context);
        setBackgroundColor(-1);
        setOrientation(LinearLayout.VERTICAL);
        // The view asks its parent for MATCH_PARENT in both directions.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        header = TitleBarLayout.createTitleBarView(context);
        addView(header);

        loadingView = new FailedLoadView(context);
        // This view and the scroll view both ask for full height in a vertical LinearLayout; this
        // one comes first, so while visible it fills the space under the header ahead of the
        // scroll view.
        loadingView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        loadingView.setVisibility(View.GONE);
        addView(loadingView);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        LinearLayout scrollContent = new LinearLayout(context);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT height lets the inner column grow past the screen, which is what gives the
        // ScrollView something to scroll.
        scrollContent.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

        coverImage = new ImageView(context);
        // FIT_XY stretches the image to the exact box and ignores its aspect ratio.
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        DisplayMetrics metrics = SdkManager.getInstance().getContext()
                .getResources().getDisplayMetrics();
        // The width comes from the display of the SdkManager context rather than the constructor's
        // context; a 1080 px screen gives a 600 px cover, and 1000 px gives 555.55, which the int
        // cast truncates to 555.
        int coverWidth = metrics.widthPixels;
        // Cover height follows the screen width at a 1.8:1 ratio.
        coverImage.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (coverWidth / 1.8)));
        scrollContent.addView(coverImage);

        RelativeLayout titleRow = new RelativeLayout(context);
        int titleRowPadding = Math.round(DensityUtils.dpToPxScaled(14.0f));
        titleRow.setPadding(titleRowPadding, 0, titleRowPadding, 0);
        LinearLayout.LayoutParams titleRowLp = new LinearLayout.LayoutParams(-1,
                Math.round(DensityUtils.dpToPxScaled(58.0f)));
        titleRow.setLayoutParams(titleRowLp);

        titleView = new TextView(context);
        titleView.setTextSize(2, 17.0f);
        titleView.setTextColor(-13619152);
        RelativeLayout.LayoutParams titleViewLp = new RelativeLayout.LayoutParams(-2, -2);
        titleViewLp.addRule(15);
        // Rule 15 centers the title vertically and rule 9 pins it to the left edge.
        titleViewLp.addRule(9);
        titleView.setLayoutParams(titleViewLp);
        titleRow.addView(titleView);

        actionButton = new Button(context);
        actionButton.setTextSize(2, 10.0f);
        actionButton.setTextColor(-5460820);
        actionButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams actionBtnLp = new RelativeLayout.LayoutParams(-2,
                Math.round(DensityUtils.dpToPxScaled(24.0f)));
        // Rule 14 centers the hidden action button horizontally in the row, and rule 15 centers it
        // vertically.
        actionBtnLp.addRule(14);
        actionBtnLp.addRule(15);
        actionButton.setLayoutParams(actionBtnLp);
        titleRow.addView(actionButton);

        downloadButton = new ProgressButton(context);
        // Styled like the download button on the package detail screen, except that no text size
        // is set here.
        downloadButton.setBackgroundDrawable(DrawableFactory.createStateDrawable());
        downloadButton.setGravity(17);
        downloadButton.setPadding(0, 0, 0, 0);
        downloadButton.setTextColor(-15022369);
        int downloadTextColor = ResourceHelper.getColor2("bqmm_download_button_text_color_downloading", -1);
        downloadButton.setDownloadingTextColor(downloadTextColor);
        RelativeLayout.LayoutParams downloadBtnLp = new RelativeLayout.LayoutParams(
                Math.round(DensityUtils.dpToPxScaled(65.0f)),
                Math.round(DensityUtils.dpToPxScaled(35.0f)));
        // Rule 11 pins the button to the right edge, and rule 15 centers it vertically.
        downloadBtnLp.addRule(11);
        downloadBtnLp.addRule(15);
        downloadButton.setLayoutParams(downloadBtnLp);
        titleRow.addView(downloadButton);
        scrollContent.addView(titleRow);

        introView = new TextView(context);
        introView.setTextSize(2, 14.0f);
        introView.setTextColor(-4408132);
        // Adds 5 px between lines with a multiplier of 1.
        introView.setLineSpacing(5.0f, 1.0f);
        int introPadding = Math.round(DensityUtils.dpToPxScaled(14.0f));
        introView.setPadding(introPadding, 0, introPadding, 0);
        introView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        scrollContent.addView(introView);

        RelativeLayout authorDivider = new RelativeLayout(context);
        int authorPadding = Math.round(DensityUtils.dpToPxScaled(14.0f));
        authorDivider.setPadding(authorPadding, 0, authorPadding, 0);
        LinearLayout.LayoutParams authorDividerLp = new LinearLayout.LayoutParams(-1, -2);
        authorDividerLp.setMargins(0, Math.round(DensityUtils.dpToPxScaled(20.0f)), 0, 0);
        authorDivider.setLayoutParams(authorDividerLp);

        authorLabel = new TextView(context);
        // The id is kept in a local so that both side lines can anchor on the label with LEFT_OF
        // and RIGHT_OF.
        int authorLabelId = ViewIdGenerator.generateId();
        authorLabel.setId(authorLabelId);
        authorLabel.setTextSize(2, 14.0f);
        authorLabel.setTextColor(-4408132);
        authorLabel.setText(ResourceHolder.StringIds.authorLabelText);
        RelativeLayout.LayoutParams authorLabelLp = new RelativeLayout.LayoutParams(-2, -2);
        authorLabelLp.addRule(14);
        authorLabel.setLayoutParams(authorLabelLp);
        authorDivider.addView(authorLabel);

        TextView leftLine = new TextView(context);
        leftLine.setBackgroundColor(-4408132);
        // MATCH_PARENT width combined with LEFT_OF makes this 1 px line span from the left padding
        // to 10 dp short of the label; the right line mirrors it on the other side.
        RelativeLayout.LayoutParams leftLineLp = new RelativeLayout.LayoutParams(-1, 1);
        leftLineLp.addRule(15);
        leftLineLp.addRule(0, authorLabelId);
        leftLineLp.setMargins(0, 0, Math.round(DensityUtils.dpToPxScaled(10.0f)), 0);
        leftLine.setLayoutParams(leftLineLp);
        authorDivider.addView(leftLine);

        TextView rightLine = new TextView(context);
        rightLine.setBackgroundColor(-4408132);
        RelativeLayout.LayoutParams rightLineLp = new RelativeLayout.LayoutParams(-1, 1);
        rightLineLp.addRule(15);
        rightLineLp.addRule(1, authorLabelId);
        rightLineLp.setMargins(Math.round(DensityUtils.dpToPxScaled(10.0f)), 0, 0, 0);
        rightLine.setLayoutParams(rightLineLp);
        authorDivider.addView(rightLine);
        scrollContent.addView(authorDivider);

        descriptionView = new EmojiGridView(context);
        // Gravity 1 is CENTER_HORIZONTAL.
        descriptionView.setGravity(1);
        int descPadding = Math.round(DensityUtils.dpToPxScaled(14.0f));
        descriptionView.setPadding(descPadding, descPadding, descPadding, descPadding);
        descriptionView.setVerticalScrollBarEnabled(false);
        descriptionView.setScrollingCacheEnabled(true);
        descriptionView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        scrollContent.addView(descriptionView);

        authorCard = new RelativeLayout(context);
        authorCard.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // ptToPxScaled already returns ints, so no rounding is needed here, unlike the dp values
        // elsewhere.
        int authorCardPaddingVertical = DensityUtils.ptToPxScaled(8.0f);
        int authorCardPaddingHorizontal = DensityUtils.ptToPxScaled(20.0f);
        authorCard.setPadding(authorCardPaddingHorizontal, authorCardPaddingVertical,
                authorCardPaddingHorizontal, authorCardPaddingVertical);
        // The card is marked clickable here; any click listener has to be attached from outside
        // through the public field.
        authorCard.setClickable(true);

        int avatarViewId = ViewIdGenerator.generateId();
        avatarView = new ImageView(context);
        avatarView.setId(avatarViewId);
        // The square avatar size is pxScaledToDp(36) cast to int, which drops the fraction.
        int avatarSize = (int) DensityUtils.pxScaledToDp(36.0f);
        avatarView.setLayoutParams(new RelativeLayout.LayoutParams(avatarSize, avatarSize));
        authorCard.addView(avatarView);

        authorNameView = new TextView(context);
        authorNameView.setTextColor(-13421773);
        // Unit 0 is COMPLEX_UNIT_PX, so the float from pxScaledToDp is used as raw pixels, not sp.
        authorNameView.setTextSize(0, DensityUtils.pxScaledToDp(18.0f));
        RelativeLayout.LayoutParams authorNameLp = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 1 places the name right of the avatar, rule 15 centers it vertically, and it sits
        // 10 pt from the avatar.
        authorNameLp.addRule(1, avatarViewId);
        authorNameLp.addRule(15);
        authorNameLp.leftMargin = DensityUtils.ptToPxScaled(10.0f);
        authorNameView.setLayoutParams(authorNameLp);
        authorCard.addView(authorNameView);

        TextView homepageHint = new TextView(context);
        homepageHint.setText("\u8868\u60c5\u4f5c\u8005\u4e3b\u9875 >");
        homepageHint.setTextColor(-10132123);
        homepageHint.setTextSize(0, DensityUtils.pxScaledToDp(14.0f));
        RelativeLayout.LayoutParams homepageHintLp = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 11 and rule 15 pin the hint to the card's right edge, centered vertically.
        homepageHintLp.addRule(11);
        homepageHintLp.addRule(15);
        homepageHint.setLayoutParams(homepageHintLp);
        authorCard.addView(homepageHint);
        scrollContent.addView(authorCard);

        View authorDivider2 = new View(context);
        authorDivider2.setBackgroundColor(-263173);
        LinearLayout.LayoutParams authorDivider2Lp = new LinearLayout.LayoutParams(-1, 1);
        // The margins equal the card's horizontal padding, so the 1 px line lines up with the
        // card's contents.
        authorDivider2Lp.leftMargin = authorCardPaddingHorizontal;
        authorDivider2Lp.rightMargin = authorCardPaddingHorizontal;
        authorDivider2.setLayoutParams(authorDivider2Lp);
        scrollContent.addView(authorDivider2);

        tipView = new TextView(context);
        tipView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        tipView.setTextColor(-4408132);
        tipView.setTextSize(2, 14.0f);
        tipView.setText(ResourceHolder.StringIds.tipText);
        tipView.setGravity(1);
        int tipPadding = Math.round(DensityUtils.dpToPxScaled(20.0f));
        int tipBottomPadding = Math.round(DensityUtils.dpToPxScaled(10.0f));
        // 20 dp on three sides but only 10 dp at the bottom, so the tip sits close to the hint
        // below it.
        tipView.setPadding(tipPadding, tipPadding, tipPadding, tipBottomPadding);
        scrollContent.addView(tipView);

        hintView = new TextView(context);
        hintView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        hintView.setTextSize(2, 16.0f);
        hintView.setText(ResourceHolder.StringIds.hintText);
        hintView.setTextColor(-16777088);
        hintView.setGravity(1);
        int hintLeft = Math.round(DensityUtils.dpToPxScaled(20.0f));
        int hintTop = Math.round(DensityUtils.dpToPxScaled(5.0f));
        int hintRight = Math.round(DensityUtils.dpToPxScaled(20.0f));
        int hintBottom = Math.round(DensityUtils.dpToPxScaled(20.0f));
        // The hint gets 20 dp at the sides and bottom and only 5 dp on top, keeping it close to
        // the tip above.
        hintView.setPadding(hintLeft, hintTop, hintRight, hintBottom);
        scrollContent.addView(hintView);

        scrollView.addView(scrollContent);
        addView(scrollView);
    }

    /**
     * Hands the avatar URL to ImageLoader, which targets the private avatar view, then sets the
     * author name text. Call it after construction; calling it again replaces both values.
     */
    public final void bindAuthor(String avatarUrl, String name) {
        ImageLoader.with(avatarView).load(avatarUrl);
        authorNameView.setText(name);
    }
}
