/*
 * Builds in code a full-screen vertical page: a title bar, a failed-load view and an empty view
 * that both start hidden, then a WebView filling the rest. Each child gets a fixed numeric id, and
 * a name-to-id map set as the root's tag lets callers find the children by name.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdetec.bqmmsdk.utils.EmptyLayout;
import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;

import java.util.HashMap;
import java.util.Map;

public final class DetailLayoutFactory {
    private static View createDetailView(Context context) {
        Map<String, Integer> sparseArray = new HashMap<>();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // -1 is the ARGB int for opaque white, and orientation 1 is vertical.
        linearLayout.setBackgroundColor(-1);
        linearLayout.setOrientation(1);

        View listTitle = LayoutFactory.createTitleBar(context);
        listTitle.setId(61000);
        sparseArray.put("listTitle", 61000);
        linearLayout.addView(listTitle);

        FailedLoadLayout failedLoadLayout = new FailedLoadLayout(context);
        failedLoadLayout.setId(61003);
        sparseArray.put("detail_failedlLoadLayout", 61003);
        failedLoadLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // 8 is View.GONE, so the failure view takes no space until it is made visible.
        failedLoadLayout.setVisibility(8);
        linearLayout.addView(failedLoadLayout);

        EmptyLayout emptyLayout = new EmptyLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        emptyLayout.setId(61002);
        sparseArray.put("declaration_empty", 61002);
        emptyLayout.setLayoutParams(layoutParams);
        // Also GONE, so at first only the title bar and WebView are laid out.
        emptyLayout.setVisibility(8);
        linearLayout.addView(emptyLayout);

        WebView webView = new WebView(context);
        webView.setId(61001);
        sparseArray.put("webView", 61001);
        webView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        linearLayout.addView(webView);

        // Callers read this map back with getTag, e.g. the key webView yields 61001.
        linearLayout.setTag(sparseArray);

        return linearLayout;
    }
}
