/*
 * Builds a white page with a title bar at the top, a WebView below it that fills the remaining
 * space, and a GifView centred horizontally below the title bar. Both lower views are placed BELOW
 * the title bar through its generated id. All three views are public final fields, so code outside
 * this class can switch their visibility and load content into them.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.image.ViewIds;
import com.valnezo.sdk.widget.GifView;

/**
 * Page of the GIF viewer: a title bar over either a web page or a GIF centred in the rest. Both
 * start hidden apart from the title bar; the viewer shows the one it needs.
 */
public class MediaView extends RelativeLayout {

    public final TitleBar titleBar;
    public final WebView webView;
    public final GifView gifView;

    public MediaView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
        titleBar = new TitleBar(context, ValnezoSdkHandler.getListener());
        // RelativeLayout rules refer to siblings by id, so the title bar needs a real id before
        // the two BELOW rules can use it.
        int titleBarId = ViewIds.generateId();
        titleBar.setId(titleBarId);
        addView(titleBar);

        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        LayoutParams webParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParams.addRule(RelativeLayout.BELOW, titleBarId);
        webView.setVisibility(View.GONE);
        addView(webView, webParams);

        gifView = new GifView(context);
        LayoutParams gifParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gifParams.addRule(RelativeLayout.BELOW, titleBarId);
        gifParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Converts 40dp to pixels and rounds to the nearest pixel. For example, density 2 gives
        // 80px and density 0.75 gives 30px.
        gifParams.topMargin = Math.round(40 * context.getResources().getDisplayMetrics().density);
        addView(gifView, gifParams);
    }
}
