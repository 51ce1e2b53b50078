/*
 * Builds, entirely in code, the screen that shows one package's details: a title bar on top, then
 * a frame holding a padded content area and a hidden web view. The content area places a status
 * view above a bottom-anchored container. That container holds two bottom-aligned panels: a
 * package row (icon, title and description, download button, divider and badge) and a failure
 * notice with an icon and text. All these child views are public final fields. The constructor
 * only gives them layout and styling, and starts with the package row, badge and web view hidden
 * while the failure notice and status view are shown.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.resourceutil.ViewIdGenerator;
import com.ixdetec.bqmmsdk.widget.EmojiTextView2;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

public final class PackageDetailView extends LinearLayout {

    public final View header;
    /**
     * Failure notice; it is aligned to the container's bottom edge just as the package row is, so
     * the two share the same bottom slot.
     */
    public final RelativeLayout failedLayout;
    public final RelativeLayout contentContainer;
    public final RelativeLayout packageLayout;
    public final EmojiTextView2 statusView;
    public final ImageView icon;
    public final TextView titleView;
    public final TextView descriptionView;
    public final ImageView newBadge;
    public final RelativeLayout bottomBar;
    public final ProgressBar progressBar;
    public final ProgressButton downloadButton;
    public final WebView webView;

    public PackageDetailView(Context context) {
        super(context);
        // -1 is the ARGB int for opaque white.
        setBackgroundColor(-1);
        setOrientation(LinearLayout.VERTICAL);

        header = TitleBarLayout.createTitleBarView(context);
        addView(header);

        FrameLayout root = new FrameLayout(context);
        // In these layout params -1 is MATCH_PARENT and -2 is WRAP_CONTENT; the same convention
        // holds for every LayoutParams in this constructor.
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(-1, -1);
        root.setLayoutParams(rootLp);

        RelativeLayout content = new RelativeLayout(context);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(-1, -1);
        content.setLayoutParams(contentLp);
        // 14 dp of left and right padding, converted by DensityUtils and rounded to whole pixels;
        // top and bottom stay 0.
        int paddingSidePx = Math.round(DensityUtils.dpToPxScaled(14.0f));
        content.setPadding(paddingSidePx, 0, paddingSidePx, 0);

        contentContainer = new RelativeLayout(context);
        // The id must be set before the status container's ABOVE rule reads it with getId, because
        // getId returns View.NO_ID until an id is assigned.
        contentContainer.setId(ViewIdGenerator.generateId());
        RelativeLayout.LayoutParams contentContainerLp = new RelativeLayout.LayoutParams(-1, -2);
        // Rule 12 is ALIGN_PARENT_BOTTOM, so the container hugs the bottom of the content area and
        // grows upward as its panels become visible.
        contentContainerLp.addRule(12);
        contentContainer.setLayoutParams(contentContainerLp);

        packageLayout = new RelativeLayout(context);
        // Rules that anchor on this view read its id, so the id is set here before those rules
        // are built.
        packageLayout.setId(ViewIdGenerator.generateId());
        RelativeLayout.LayoutParams packageLayoutLp = new RelativeLayout.LayoutParams(-1, -2);
        packageLayout.setLayoutParams(packageLayoutLp);
        // While GONE the package row takes no space, so only the failure notice decides the
        // container's height.
        packageLayout.setVisibility(View.GONE);

        bottomBar = new RelativeLayout(context);
        // The divider's ABOVE rule reads this id, so it is assigned before that rule is built.
        bottomBar.setId(ViewIdGenerator.generateId());
        RelativeLayout.LayoutParams bottomBarLp = new RelativeLayout.LayoutParams(-1, -2);
        bottomBarLp.addRule(12);
        bottomBar.setLayoutParams(bottomBarLp);
        int paddingVPx = Math.round(DensityUtils.dpToPxScaled(10.0f));
        bottomBar.setPadding(0, paddingVPx, 0, paddingVPx);

        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(
                Math.round(DensityUtils.dpToPxScaled(25.0f)),
                Math.round(DensityUtils.dpToPxScaled(25.0f)));
        // Rule 13 is CENTER_IN_PARENT, with 20 dp above and below; the spinner is added to the bar
        // first, so later children draw over it where they overlap.
        progressLp.addRule(13);
        int marginV = Math.round(DensityUtils.dpToPxScaled(20.0f));
        progressLp.setMargins(0, marginV, 0, marginV);
        progressBar.setLayoutParams(progressLp);
        bottomBar.addView(progressBar);

        icon = new ImageView(context);
        // The text column's RIGHT_OF rule reads this id; without it getId would give View.NO_ID
        // and the rule would not anchor on the icon.
        icon.setId(ViewIdGenerator.generateId());
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
                Math.round(DensityUtils.dpToPxScaled(55.0f)),
                Math.round(DensityUtils.dpToPxScaled(55.0f)));
        // Rule 15 is CENTER_VERTICAL inside the bottom bar.
        iconLp.addRule(15);
        int iconMargin = Math.round(DensityUtils.dpToPxScaled(5.0f));
        iconLp.setMargins(0, iconMargin, 0, iconMargin);
        icon.setLayoutParams(iconLp);
        bottomBar.addView(icon);

        downloadButton = new ProgressButton(context);
        downloadButton.setId(ViewIdGenerator.generateId());
        downloadButton.setBackgroundDrawable(DrawableFactory.createStateDrawable());
        // Gravity 17 is CENTER, which centers the button's label both ways.
        downloadButton.setGravity(17);
        downloadButton.setPadding(0, 0, 0, 0);
        downloadButton.setTextColor(-15022369);
        int dlColor = ResourceHelper.getColor2("bqmm_download_button_text_color_downloading", -1);
        downloadButton.setDownloadingTextColor(dlColor);
        // Unit 2 is COMPLEX_UNIT_SP, so the 14 sp label follows the user's font scale.
        downloadButton.setTextSize(2, 14.0f);
        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(
                Math.round(DensityUtils.dpToPxScaled(65.0f)),
                Math.round(DensityUtils.dpToPxScaled(35.0f)));
        // Rule 11 is ALIGN_PARENT_RIGHT; together with rule 15 the 65 by 35 dp button sits at the
        // right edge, centered vertically.
        btnLp.addRule(11);
        btnLp.addRule(15);
        downloadButton.setLayoutParams(btnLp);
        bottomBar.addView(downloadButton);

        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textContainerLp = new RelativeLayout.LayoutParams(-2, -2);
        textContainerLp.addRule(15);
        // Rule 1 is RIGHT_OF the icon and rule 0 is LEFT_OF the button, so the text column is
        // bounded by those two views, with a further 2 dp gap before the button.
        textContainerLp.addRule(1, icon.getId());
        textContainerLp.addRule(0, downloadButton.getId());
        int m2 = Math.round(DensityUtils.dpToPxScaled(2.0f));
        textContainerLp.setMargins(0, 0, m2, 0);
        textContainer.setLayoutParams(textContainerLp);

        titleView = new TextView(context);
        RelativeLayout.LayoutParams titleViewLp = new RelativeLayout.LayoutParams(-2, -2);
        titleViewLp.addRule(15);
        titleView.setLayoutParams(titleViewLp);
        titleView.setTextSize(2, 17.0f);
        titleView.setTextColor(-13619152);
        // TruncateAt.valueOf("END") resolves to TruncateAt.END, so an overlong single-line title
        // is cut with an ellipsis at its end.
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // 8388611 is Gravity.START, which aligns the text to the start edge for the layout
        // direction.
        titleView.setGravity(8388611);
        titleView.setSingleLine(true);
        textContainer.addView(titleView);

        descriptionView = new TextView(context);
        RelativeLayout.LayoutParams descViewLp = new RelativeLayout.LayoutParams(-2, -2);
        descriptionView.setTextSize(2, 14.0f);
        descriptionView.setTextColor(-4408132);
        descriptionView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        descViewLp.addRule(15);
        // The description shows at most two lines; anything longer is ellipsized at the end.
        descriptionView.setMaxLines(2);
        descriptionView.setGravity(8388611);
        descriptionView.setLayoutParams(descViewLp);
        textContainer.addView(descriptionView);

        bottomBar.addView(textContainer);
        packageLayout.addView(bottomBar);

        TextView dividerLine = new TextView(context);
        dividerLine.setId(ViewIdGenerator.generateId());
        RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(-1, 2);
        // Rule 2 is ABOVE, so this 2 px line sits directly on top of the bottom bar.
        dividerLp.addRule(2, bottomBar.getId());
        dividerLine.setBackgroundColor(-4408132);
        dividerLine.setLayoutParams(dividerLp);

        newBadge = new ImageView(context);
        RelativeLayout.LayoutParams badgeLp = new RelativeLayout.LayoutParams(
                Math.round(DensityUtils.dpToPxScaled(40.0f)),
                Math.round(DensityUtils.dpToPxScaled(40.0f)));
        // Rule 3 is BELOW the divider, so the 40 dp badge starts right under the line and overlaps
        // the top-left of the bottom bar.
        badgeLp.addRule(3, dividerLine.getId());
        newBadge.setLayoutParams(badgeLp);
        newBadge.bringToFront();
        newBadge.setVisibility(View.GONE);
        newBadge.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_new3x.png", context));
        packageLayout.addView(newBadge);

        // RelativeLayout resolves the badge's BELOW rule by id, so adding the divider after the
        // badge does not move it; the order only means the divider draws later.
        packageLayout.addView(dividerLine);
        contentContainer.addView(packageLayout);

        failedLayout = new RelativeLayout(context);
        failedLayout.setId(ViewIdGenerator.generateId());
        // The failure notice has a fixed height of 82 dp rather than wrapping its content.
        RelativeLayout.LayoutParams failedLayoutLp = new RelativeLayout.LayoutParams(-1, Math.round(DensityUtils.dpToPxScaled(82.0f)));
        failedLayoutLp.addRule(12);
        failedLayout.setLayoutParams(failedLayoutLp);
        failedLayout.setBackgroundColor(12369084);

        TextView failedDivider = new TextView(context);
        RelativeLayout.LayoutParams failedDividerLp = new RelativeLayout.LayoutParams(-1, 2);
        failedDividerLp.addRule(10, failedLayout.getId());
        failedDivider.setBackgroundColor(-4408132);
        failedDivider.setLayoutParams(failedDividerLp);
        failedLayout.addView(failedDivider);

        LinearLayout failedContent = new LinearLayout(context);
        failedContent.setOrientation(LinearLayout.HORIZONTAL);
        // Gravity 17 on the horizontal row centers the icon and text together as a group.
        failedContent.setGravity(17);
        RelativeLayout.LayoutParams failedContentLp = new RelativeLayout.LayoutParams(-1, -2);
        failedContentLp.addRule(13);
        failedContent.setLayoutParams(failedContentLp);

        ImageView failedIcon = new ImageView(context);
        failedIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams failedIconLp = new LinearLayout.LayoutParams(-2, -2);
        failedIconLp.gravity = 17;
        failedIcon.setLayoutParams(failedIconLp);
        failedIcon.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_emoji_detail_error.png", context));
        failedContent.addView(failedIcon);

        TextView failedText = new TextView(context);
        failedText.setGravity(17);
        LinearLayout.LayoutParams failedTextLp = new LinearLayout.LayoutParams(-2, -2);
        // Gravity 16 is CENTER_VERTICAL, which lines the text up with the icon's middle.
        failedTextLp.gravity = 16;
        int failedTextMargin = Math.round(DensityUtils.dpToPxScaled(5.0f));
        failedTextLp.setMargins(failedTextMargin, 0, 0, 0);
        failedText.setLayoutParams(failedTextLp);
        failedText.setTextSize(2, 15.0f);
        // The message comes from ResourceHelper by resource name plus a ResourceHolder id, with an
        // empty argument array, so nothing is formatted into it.
        failedText.setText(ResourceHelper.getString2("bqmm_failed_get_package_text", ResourceHolder.StringIds.failedGetPackageText,
                new Object[0]));
        failedText.setTextColor(ResourceHelper.getColor2("bqmm_failed_get_package_text_color", -4408132));
        failedContent.addView(failedText);

        failedLayout.addView(failedContent);
        contentContainer.addView(failedLayout);
        content.addView(contentContainer);

        RelativeLayout statusContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams statusContainerLp = new RelativeLayout.LayoutParams(-1, -1);
        // Rule 2 is ABOVE the container with MATCH_PARENT height, so the status area fills
        // everything between the top of the content and the container, and it shrinks as the
        // container grows.
        statusContainerLp.addRule(2, contentContainer.getId());
        statusContainer.setLayoutParams(statusContainerLp);

        statusView = new EmojiTextView2(context);
        RelativeLayout.LayoutParams statusViewLp = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 keeps the status text centered in whatever space is left above the container.
        statusViewLp.addRule(13);
        statusView.setLayoutParams(statusViewLp);
        statusContainer.addView(statusView);
        content.addView(statusContainer);
        root.addView(content);

        // The web view is added to the frame after the content, so when it is made visible it
        // covers the whole content area below the title bar.
        webView = new WebView(context);
        RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(-1, -1);
        webViewLp.addRule(10);
        webViewLp.addRule(9);
        webViewLp.addRule(11);
        webViewLp.addRule(12);
        webView.setLayoutParams(webViewLp);
        webView.setVisibility(View.GONE);

        // Only http(s) links are loaded inside the view; any other link is swallowed.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // String.matches tests the whole scheme, so "http" and "https" pass while a scheme
                // such as "intent" or "mailto" fails and that link goes nowhere.
                if (request.getUrl().getScheme().matches("https?")) {
                    webView.loadUrl(request.getUrl().toString());
                }
                // Returning true stops WebView from navigating by itself, so the loadUrl call
                // above is the only way a tapped link opens here.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.matches("^https?:.*")) {
                    webView.loadUrl(url);
                }
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // -1 is WebSettings.LOAD_DEFAULT, which leaves caching to the normal HTTP cache rules.
        webSettings.setCacheMode(-1);
        // With overview mode off, pages are not zoomed out to fit their full width on first load.
        webSettings.setLoadWithOverviewMode(false);

        root.addView(webView);
        // The frame is added after the header with MATCH_PARENT height, so it takes the rest of
        // this vertical layout.
        addView(root);
    }
}
