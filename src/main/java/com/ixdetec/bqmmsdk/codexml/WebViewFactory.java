/*
 * Builds a white, full-size vertical layout with the shared title bar above a WebView. Ids 61000
 * and 61001 are recorded under "listTitle" and "webView" in a map set as the root's tag.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public final class WebViewFactory {
    private static View createWebView(Context context) {
        Map<String, Integer> mResIDs = new HashMap<>();

        LinearLayout webViewLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        webViewLayout.setBackgroundColor(Color.WHITE);
        webViewLayout.setOrientation(LinearLayout.VERTICAL);
        webViewLayout.setLayoutParams(lp);

        // 标题栏
        View titleView = LayoutFactory.createTitleBar(context);
        titleView.setId(61000);
        mResIDs.put("listTitle", 61000);
        webViewLayout.addView(titleView);

        WebView webView = new WebView(context);
        webView.setId(61001);
        mResIDs.put("webView", 61001);

        // MATCH_PARENT height inside the vertical layout gives the WebView the space left below
        // the title bar.
        LinearLayout.LayoutParams WebViewLp = new LinearLayout.LayoutParams(-1, -1);

        webView.setLayoutParams(WebViewLp);

        webViewLayout.addView(webView);

        webViewLayout.setTag(mResIDs);
        return webViewLayout;
    }
}
