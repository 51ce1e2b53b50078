/*
 * Shows a title bar above a WebView and loads the "url" intent extra if it starts with http: or
 * https:. Links inside the page are kept to http(s) and loaded in the same WebView. When a page
 * finishes, its title goes into the title bar and, unless the start URL has failed, success is
 * reported. A load error on the start URL sets loadFailed and reports failure instead. Both
 * outcomes go to the static pageLoadListener when it is set, or otherwise become SDK events
 * carrying the session, gif and video extras.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.image.ViewIds;
import com.valnezo.sdk.widget.search.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class DTWebViewActivity extends Activity {
    private WebView webView;
    TitleBar toolbar;
    private RelativeLayout container;
    /**
     * Set only when the start URL errors. Nothing resets it, so after that no finished page in
     * this instance reports success.
     */
    boolean loadFailed = false;
    /**
     * Static, so every instance shares it. When null, outcomes are posted as SDK events instead.
     * onDestroy clears it, so one launch's listener does not carry over to later launches.
     */
    public static PageLoadListener pageLoadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String startUrl = getIntent().getStringExtra("url");
        container = new RelativeLayout(this);
        toolbar = new TitleBar(this, ValnezoSdkHandler.getListener());
        // The generated id gives the WebView's BELOW rule a view to anchor to.
        int toolbarId = ViewIds.generateId();
        toolbar.setId(toolbarId);
        container.addView(toolbar);
        webView = new WebView(this);
        // Fills all the space under the toolbar, from side to side and down to the parent's
        // bottom.
        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, toolbarId);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(layoutParams);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only http(s) navigation is followed; everything else is swallowed
                String scheme = request.getUrl().getScheme();
                // Both branches return true, so the WebView never navigates on its own. The match
                // is case-sensitive and covers the whole scheme, so only exactly "http" or "https"
                // is reloaded through loadUrl.
                if (null == scheme || !scheme.matches("https?")) return true;
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The pattern needs the URL to start with "http:" or "https:". For example,
                // "mailto:a" returns true and nothing loads.
                if (!url.matches("^https?:.*")) return true;
                view.loadUrl(url);
                return true;
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                // The title bar follows whichever page finished last.
                toolbar.titleView.setText(view.getTitle());
                super.onPageFinished(view, url);
                // Success is reported each time a page finishes, not just the first. Following two
                // links after the start page gives three reports.
                if (!loadFailed) {
                    // The static field is read once into a local, so the null check and the call
                    // use the same listener.
                    PageLoadListener listener = pageLoadListener;
                    if (null == listener) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("session_id", getIntent().getStringExtra("session_id"));
                        params.put("gif_id", getIntent().getStringExtra("gif_id"));
                        params.put("video_url", getIntent().getStringExtra("video_url"));
                        // The URL sent is the page that finished, which can differ from the start
                        // URL after in-page navigation.
                        params.put("video_detail_url", url);
                        ValnezoSdkHandler.postEvent("videoAdPageLoadSuccess", params);
                    } else {
                        listener.onLoaded();
                    }
                }
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only errors for the start URL count. TextUtils.equals also treats two nulls as
                // equal.
                if (TextUtils.equals(failingUrl, startUrl)) {
                    loadFailed = true;
                    PageLoadListener listener = pageLoadListener;
                    if (null == listener) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("session_id", getIntent().getStringExtra("session_id"));
                        params.put("gif_id", getIntent().getStringExtra("gif_id"));
                        params.put("video_url", getIntent().getStringExtra("video_url"));
                        // Unlike the success event, the failure event always reports the start
                        // URL.
                        params.put("video_detail_url", startUrl);
                        ValnezoSdkHandler.postEvent("videoAdPageLoadFail", params);
                    } else {
                        listener.onFailed();
                    }
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(false);
        container.addView(webView);
        setContentView(container);
        // A missing or non-http(s) start URL leaves the WebView blank, and neither success nor
        // failure is reported.
        if (null != startUrl && startUrl.matches("^https?:.*")) {
            webView.loadUrl(startUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Timers are resumed before onResume here and paused after onPause below. pauseTimers acts
        // on every WebView in the process, not just this one.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        // Clearing the static listener here stops a later launch from calling the listener of a
        // destroyed screen.
        pageLoadListener = null;
        super.onDestroy();
    }

    /**
     * Takes the place of the SDK events when set. onLoaded can fire once for each finished page,
     * and onFailed fires on a start-URL error.
     */
    public interface PageLoadListener {
        void onLoaded();

        void onFailed();
    }
}
