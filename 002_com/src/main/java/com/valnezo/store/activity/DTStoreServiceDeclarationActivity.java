/*
 * Shows a fixed web page in a WebView under a header with a title and a back button, and picks an
 * English or a default page from the current language. a() builds and installs the content view.
 * c() then finds the views it needs through id maps stored as view tags, and starts the first
 * load. While a load runs, an empty layout covers the page and is hidden once the page finishes. A
 * load error blanks the WebView and shows a retry layout that hides itself and loads again.
 */
package com.valnezo.store.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.packages.LocaleHelper;
import com.ixdetec.bqmmsdk.resourceutil.ResourceStrings.StringKeys;
import com.ixdetec.bqmmsdk.ui.widget.EmptyLayout;
import com.ixdetec.bqmmsdk.ui.widget.PackageGridView;
import com.ixdetec.bqmmsdk.view.ViewFactory;

import java.util.Map;

/**
 * 服务条款
 */
public class DTStoreServiceDeclarationActivity extends KJActivity {

    /**
     * Root view built in a(). c() reads its tag and searches it for children, so c() needs a() to
     * have run first or it dereferences null.
     */
    private View mContentView;

    /**
     * Maps key names to view ids for the content view's children; it is filled from the root
     * view's tag in c().
     */
    private Map<String, Integer> _Tags;

    private TextView mTitleView;
    private LinearLayout mButtonBack;

    private WebView mWebView;
    EmptyLayout mEmptyLayout;

    /**
     * Stays hidden during normal loads. TermsWebViewClient.onReceivedError shows it, and its own
     * retry view hides it again.
     */
    private PackageGridView mFailedLayout;

    @Override
    public void a() {
        mContentView = ViewFactory.createDeclarationView(this);
        setContentView(mContentView);
    }

    @Override
    public void b() {
        super.b();
    }

    @Override
    public void c() {
        super.c();

        // Unchecked cast: the root's tag has to be a Map of names to ids. Each get below unboxes
        // an Integer, so a missing key throws NullPointerException rather than returning no view.
        _Tags = (Map<String, Integer>)mContentView.getTag();

        // The header keeps its own id map in its tag, separate from the root map, so the title and
        // the back button take two lookups.
        View mHeaderViewContainer = (View)findViewById(_Tags.get("declarationTitleView"));
        Map<String, Integer> mHeaderViewTags = (Map<String, Integer>) mHeaderViewContainer.getTag();
        int t = mHeaderViewTags.get("titleViewTextViewText");
        mTitleView= (TextView)mContentView.findViewById(t);
        mTitleView.setText(StringKeys.declarationTitle);

        int x = mHeaderViewTags.get("titleViewButtonBack");
        mButtonBack = (LinearLayout)mContentView.findViewById(x);
        mButtonBack.setClickable(true);
        // Back closes this screen the same way the system back key does.
        mButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        mFailedLayout = (PackageGridView)mContentView.findViewById(
                _Tags.get("declarationFailedlLoadLayout"));

        mWebView = (WebView)mContentView.findViewById(_Tags.get("declarationWebView"));
        mEmptyLayout = (EmptyLayout)mContentView.findViewById(_Tags.get("declarationEmptyLayout"));

        // Retry hides the failure layout before reloading, so the load starts from the loading
        // state. A new error shows the layout again.
        mFailedLayout.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFailedLayout.setVisibility(View.GONE);
                loadTermsPage();
            }
        });

        // First load. Later loads come only from the retry view.
        loadTermsPage();

    }

    /**
     * Does nothing if the WebView was not found. Each call installs a fresh client, so only the
     * latest client's callbacks apply.
     */
    private void loadTermsPage(){

        if (mWebView != null) {
            // The anonymous subclass hides the empty layout when a page finishes, on top of
            // TermsWebViewClient's link and error handling.
            mWebView.setWebViewClient(new TermsWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    mEmptyLayout.hide();
                }
            });

            // Shown before loadUrl so it covers the WebView until onPageFinished hides it.
            mEmptyLayout.setVisibility(View.VISIBLE);
            // Only an exact "English" result picks the English page. Any other value, null
            // included, falls through to the default page.
            if ("English".equals(LocaleHelper.getLanguage())) {
                mWebView.loadUrl("http://www.sdk-store.example/pages/sdk/term_en.html");
            } else {
                mWebView.loadUrl("http://www.sdk-store.example/pages/sdk/term.html");
            }
        }
    }

    /**
     * Keeps navigation inside this WebView and replaces the WebView's own error page with the
     * activity's retry layout.
     */
    public class TermsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true stops the link being handed elsewhere, so
            // followed links stay on this screen.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // 加载出错显示自定义出错页面
            // 设置webView空数据显示
            view.loadData("", "text/html", "UTF-8");

            // The visible failure layout sits over the blank WebView until retry is tapped.
            mFailedLayout.setVisibility(View.VISIBLE);
        }

    }

}
