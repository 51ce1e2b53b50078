/*
 * Shows the service terms page in a WebView under a title bar with a back button. buildLayout
 * creates the views in code, gives them fixed ids and stores a name-to-id map in the root view's
 * tag. bindViews reads that map back to find the views, so it must run after buildLayout. A
 * loading view is shown while the page loads and hidden when it finishes; a load error blanks the
 * page and shows a failed-load view whose reload button loads the page again.
 */
package com.valnezo.store.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.loader.view.FailedLoadView;
import com.ixdetec.bqmmsdk.loader.view.LoadErrorView;
import com.ixdetec.bqmmsdk.packages.LocaleHelper;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;

import java.util.HashMap;
import java.util.Map;
import com.valnezo.util.ServerOrigin;

/**
 * 使用协议Activity
 */
public class DTStoreServiceDeclarationActivity extends KJActivity {
    private Map<String, Integer> viewIds;
    private View rootView;
    private FailedLoadView failedLoadView;
    LoadErrorView emptyView;
    private WebView webView;
    private TextView titleView;
    private LinearLayout backButton;

    /**
     * buildLayout方法必须实现，用于创建控件并设置相应属性.
     */
    @Override
    public final void buildLayout() {
        Map<String, Integer> ids = new HashMap<String, Integer>();

        LinearLayout.LayoutParams layoutParams;
        // This local shadows the rootView field; the field is assigned only at the end, before
        // setContentView.
        LinearLayout rootView = new LinearLayout(this);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setBackgroundColor(0xFFFFFFFF);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(layoutParams);

        View baseTitleView = TitleBarLayout.createTitleBarView(this);
        baseTitleView.setId(419430401);
        ids.put("declarationTitleView", 419430401);
        rootView.addView(baseTitleView);

        FailedLoadView failedLoadLayout = new FailedLoadView(this);
        failedLoadLayout.setId(419430402);
        ids.put("declarationFailedlLoadLayout", 419430402);
        failedLoadLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Both the failed-load view and the loading view start hidden and take the full size. Only
        // one of them is shown at a time, by loadDeclarationUrl or by the error callback.
        failedLoadLayout.setVisibility(View.GONE);
        rootView.addView(failedLoadLayout);

        LoadErrorView loadingLayout = new LoadErrorView(this);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingLayout.setId(419430403);
        ids.put("declarationEmptyLayout", 419430403);
        loadingLayout.setLayoutParams(loadingLayoutParams);
        loadingLayout.setVisibility(View.GONE);
        rootView.addView(loadingLayout);

        WebView webView = new WebView(this);
        webView.setId(419430404);
        ids.put("declarationWebView", 419430404);
        webView.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(webView);


        // The id map travels on the root view's tag so bindViews can find each view by name
        // instead of by number.
        rootView.setTag(ids);
        this.rootView = rootView;

        setContentView(this.rootView);
    }

    /**
     * initWidget方法用于初始化一些操作，如果没有则无需实现.
     */
    @Override
    public final void initWidget() {
        super.initWidget();
    }

    /**
     * bindViews方法用于绑定控件并设置对应的事件.
     */
    @Override
    public final void bindViews() {
        super.bindViews();
        // The title bar carries its own id map in its tag; its text and back-button ids are looked
        // up there.
        viewIds = (Map<String, Integer>) rootView.getTag();

        // ids of the title view's children
        View baseTitleView = findViewById(viewIds.get("declarationTitleView"));
        Map<String, Integer> titleViewIds = (Map<String, Integer>) baseTitleView.getTag();

        // setTitle
        titleView = (TextView) rootView.findViewById(titleViewIds.get("titleViewTextViewText"));
        titleView.setText(ResourceHolder.StringIds.declarationTitle);

        // back button
        backButton = (LinearLayout) rootView.findViewById(titleViewIds.get("titleViewButtonBack"));
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        failedLoadView = (FailedLoadView) rootView.findViewById(viewIds.get("declarationFailedlLoadLayout"));
        webView = (WebView) rootView.findViewById(viewIds.get("declarationWebView"));
        emptyView = (LoadErrorView) rootView.findViewById(viewIds.get("declarationEmptyLayout"));


        // Reload hides the failed-load view and then runs the whole load again, including the
        // loading view.
        failedLoadView.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                failedLoadView.setVisibility(View.GONE);
                loadDeclarationUrl();
            }
        });
        loadDeclarationUrl();
    }

    /**
     * 加载DeclarationUrl
     */
    private void loadDeclarationUrl() {
        // A new client is set on every load. Its onPageFinished hides the loading view and does
        // not call the base client's onPageFinished.
        if (webView != null) {
            webView.setWebViewClient(new DeclarationWebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String s) {
                    emptyView.hide();
                }
            });
            emptyView.setVisibility(View.VISIBLE);
            // The English page is used only when LocaleHelper reports exactly "English"; every
            // other language gets the default page. Both addresses pass through
            // ServerOrigin.apply.
            if ("English".equals(LocaleHelper.getLanguage())) {
                webView.loadUrl(ServerOrigin.apply("http://www.sdk-terms.example/pages/sdk/term_en.html"));
                return;
            }
            webView.loadUrl(ServerOrigin.apply("http://www.sdk-terms.example/pages/sdk/term.html"));
        }
    }

    /**
     * WebView client for the declaration page; shows the failed-load view on errors.
     */
    public class DeclarationWebViewClient extends WebViewClient {
        private DTStoreServiceDeclarationActivity activity;

        public DeclarationWebViewClient() {
            activity = DTStoreServiceDeclarationActivity.this;
        }

        /**
         * Keeps followed links inside this WebView by loading them here and returning true.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Loads an empty page over the error content before the failed-load view is shown.
            view.loadData("", "text/html", "UTF-8");
            activity.failedLoadView.setVisibility(View.VISIBLE);
        }
    }
}
