/*
 * Shows a web page below a title bar and reports page events for a promotion. onCreate reads the
 * url and two promotion ids from the intent, builds a RelativeLayout with the toolbar on top and a
 * WebView filling the rest, and loads the url only when it is http or https. A WebViewClient keeps
 * navigation inside this WebView, sets the title from each finished page and logs open_suc or
 * open_fail, with its callbacks sharing the loadFailed flag. The lifecycle methods pause, resume
 * and destroy the WebView, and on finishing drop a keyboard registration for a VideoLayer found by
 * a key in the intent.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.IdGenerator;
import com.valnezo.sdk.popup.VideoLayer;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.navigation.Router;
import com.valnezo.sdk.widget.video.VideoTitleBar;

import java.lang.ref.WeakReference;

/**
 * 网页
 */
public class DTWebViewActivity extends Activity {

    private RelativeLayout root;
    private VideoTitleBar toolbar;
    private WebView webView;

    /**
     * Set once the starting url fails and never cleared, so no later page finish in this activity
     * logs open_suc.
     */
    private boolean loadFailed = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra("url");
        final String promotionGuid = getIntent().getStringExtra("promotion_guid");
        final String promotionRootId = getIntent().getStringExtra("promotion_root_id");

        root = new RelativeLayout(this);

        toolbar = new VideoTitleBar(this, ValnezoCore.getConfigProvider());
        // A generated id lets the WebView's layout rule place it below the toolbar.
        final int toolbarId = IdGenerator.nextId();
        toolbar.setId(toolbarId);
        root.addView(toolbar);

        // Closing through the toolbar icon logs a close event before finishing; the back key
        // finishes without this log.
        toolbar.iconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValnezoCore.logAdEvent(promotionGuid, "close", "page", null, promotionRootId);
                DTWebViewActivity.this.finish();
            }
        });

        webView = new WebView(this);

        // -1 is MATCH_PARENT for width and height; the rules then pin the WebView under the
        // toolbar and to the left, right and bottom edges.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(RelativeLayout.BELOW, toolbarId);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(layoutParams);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Uri uri = request.getUrl();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (scheme != null) {
                        if (scheme.matches("^https?$")) {
                            view.loadUrl(request.getUrl().toString());
                        } else {
                            ((Router) null).openUrl(DTWebViewActivity.this, request.getUrl().toString(), promotionGuid, promotionRootId);
                            ((Navigator) null).trackOpen(promotionGuid, "page_openapp", null, promotionRootId);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String thisUrl) {
                if (thisUrl != null) {
                    if (thisUrl.matches("^https?://.*")) {
                        view.loadUrl(thisUrl);
                    } else {
                        ((Router) null).openUrl(DTWebViewActivity.this, thisUrl, promotionGuid, promotionRootId);
                        ((Navigator) null).trackOpen(promotionGuid, "page_openapp", null, promotionRootId);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The title comes from the loaded page and is set before the success check, so a
                // failed load still updates it.
                toolbar.titleText.setText(view.getTitle());
                super.onPageFinished(view, url);
                if (!loadFailed) {
                    ValnezoCore.logAdEvent(promotionGuid, "open_suc", "page", null, promotionRootId);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (TextUtils.equals(failingUrl, url)) {
                    loadFailed = true;
                    ValnezoCore.logAdEvent(promotionGuid, "open_fail", "page", null, promotionRootId);
                }
            }
        });

        final WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With overview mode off, pages are not zoomed out to fit the screen width.
        webViewSettings.setLoadWithOverviewMode(false);
        root.addView(webView);

        setContentView(root);

        // A missing or non-http url leaves the page blank with only the toolbar.
        if (url != null && url.matches("^https?://.*")) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, not just this one, and
        // are paired across onResume and onPause.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();

        // Runs only when the activity is really closing; a key of 0 means no layer was passed, and
        // the layer is held weakly, so it may already be gone.
        if (isFinishing()) {
            final long layerKey = getIntent().getLongExtra("web_page_layer_key", 0L);
            if (layerKey != 0L) {
                final WeakReference<VideoLayer> ref = VideoLayer.instances.get(layerKey);
                if (ref != null) {
                    final VideoLayer layer = ref.get();
                    if (layer != null) {
                        ValnezoCore.unregisterKeyboard(layer);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
