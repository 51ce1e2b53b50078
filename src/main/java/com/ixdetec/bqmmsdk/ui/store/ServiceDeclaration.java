/*
 * Shows the terms page in a WebView under a title bar, with the whole view tree built in code
 * rather than inflated. setRootView gives each child a fixed id and records it in a name-to-id
 * map, which it stores as the root's tag. initWidget reads that map back to find the title text,
 * the back button, the failure layout, the empty layout and the WebView, wires their listeners,
 * and then calls loadTermsPage. initWidget therefore depends on rootLayout and its tag being set
 * by setRootView first.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.utils.EmptyLayout;
import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;

import java.util.HashMap;
import java.util.Map;
import com.valnezo.util.ServerOrigin;

public class ServiceDeclaration extends KJActivity {

    /**
     * Root of the built tree, and the holder of the id map in its tag.
     */
    private View rootLayout;
    /**
     * Ids by view name, read back from the root's tag; a key missing here yields null, and
     * unboxing it for findViewById throws.
     */
    private Map<String, Integer> viewIds;
    private TextView titleView;
    private LinearLayout leftButton;
    private WebView webView;
    /**
     * Made visible just before the page load starts.
     */
    EmptyLayout emptyLayout;
    /**
     * Hidden at build time; its reload button gets a CloseClickListener.
     */
    FailedLoadLayout failedLoadLayout;
    
    @Override
    public void setRootView() {
        // view ids by name, kept as the root's tag so initWidget can look the views up
        Map<String, Integer> ids = new HashMap<>();
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        View titleBar = LayoutFactory.createTitleBar(this);
        // The ids 61000 to 61003 must differ from one another so that each findViewById lookup
        // finds its own view.
        titleBar.setId(61000);
        ids.put("listTitle", 61000);
        layout.addView(titleBar);

        FailedLoadLayout failedLayout = new FailedLoadLayout(this);
        failedLayout.setId(61003);
        ids.put("detail_failedlLoadLayout", 61003);
        failedLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The failed and empty layouts start hidden, so at first the title bar and the WebView are
        // what shows.
        failedLayout.setVisibility(View.GONE);
        layout.addView(failedLayout);

        EmptyLayout empty = new EmptyLayout(this);
        empty.setId(61002);
        ids.put("declaration_empty", 61002);
        empty.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        empty.setVisibility(View.GONE);
        layout.addView(empty);

        WebView web = new WebView(this);
        web.setId(61001);
        ids.put("webView", 61001);
        web.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(web);

        // The id map travels on the view as its tag, so initWidget needs no separate field set in
        // this method.
        layout.setTag(ids);
        rootLayout = layout;
        setContentView(rootLayout);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The keys read here must match the names put in the map above exactly, including the
        // spelling of "detail_failedlLoadLayout".
        viewIds = (Map<String, Integer>) rootLayout.getTag();
        View titleView = (View) this.findViewById(viewIds.get("listTitle"));
        // The title bar carries its own id map in its tag, from which the title text and left
        // button ids are read.
        Map<String,Integer> tag = (Map<String, Integer>) titleView.getTag();
        this.titleView = (TextView) rootLayout.findViewById(tag.get("title_tev"));
        this.titleView.setText("Emotix");

        leftButton = (LinearLayout) rootLayout.findViewById(tag.get("title_leftbtn"));
        leftButton.setClickable(true);
        // The left button is made clickable so that its click listener is called.
        leftButton.setOnClickListener(new BackClickListener(this));
        failedLoadLayout = (FailedLoadLayout) this.rootLayout.findViewById(viewIds.get("detail_failedlLoadLayout"));
        webView = (WebView) this.rootLayout.findViewById(viewIds.get("webView"));
        emptyLayout = (EmptyLayout) this.rootLayout.findViewById(viewIds.get("declaration_empty"));
        // The page load is started last, after every view it uses has been found.
        failedLoadLayout.reloadButton.setOnClickListener(new CloseClickListener(this));
        this.loadTermsPage();
    }

    /**
     * Does nothing if the WebView was not found.
     */
    final void loadTermsPage() {
        if (webView != null) {
            webView.setWebViewClient(new WebViewPageFinishedClient(this));
            emptyLayout.setVisibility(View.VISIBLE);
            // The address goes through ServerOrigin.apply before loading, and the client was
            // installed first, so it sees this load.
            webView.loadUrl(ServerOrigin.apply("http://www.emotix.example/pages/sdk/term.html"));
        }
    }
}
