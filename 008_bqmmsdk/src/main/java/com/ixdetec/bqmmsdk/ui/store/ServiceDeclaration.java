/*
 * Shows a fixed terms page. setRootView builds a white vertical layout that holds the shared title
 * bar and a full-size WebView, then stores a name-to-id map as the root's tag. initWidget reads
 * that map back to find the views, sets the title, wires the back button and loads the page.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixdetec.baseframe.KJActivity;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;

import java.util.HashMap;
import java.util.Map;

public class ServiceDeclaration extends KJActivity {

    private View rootView;
    private Map<String, Integer> viewTags;
    private LinearLayout leftButton;
    private TextView titleText;
    private WebView webView;


    @Override
    public void setRootView() {
        // Maps a lookup name to each view id assigned below. The map is stored as the root's tag
        // so initWidget can find the views without resource ids.
        Map<String, Integer> tags = new HashMap<>();
        // LinearLayout father_layout
        LinearLayout linear = new LinearLayout(this);
        LayoutParams linearparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linear.setBackgroundColor(Color.WHITE);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(linearparams);

        /** 标题*/
        View title_layout = LayoutFactory.createTitleBar(this);
        title_layout.setId(61000);
        tags.put("listTitle", 61000);
        linear.addView(title_layout);

        // WebView
        WebView webView = new WebView(this);
        int idwebView = 61001;
        webView.setId(idwebView);
        tags.put("webView", idwebView);
        LinearLayout.LayoutParams webViewlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewlp);
        linear.addView(webView);

        // This must happen before initWidget runs, because initWidget casts this tag back to the
        // map; without it the lookups there fail.
        linear.setTag(tags);

        rootView = linear;
        setContentView(rootView);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        this.viewTags = (Map<String, Integer>) rootView.getTag();
        // The title bar carries its own name-to-id map as its tag, which gives the ids of its text
        // view and back button.
        Map<String, Integer> titleTags = (Map<String, Integer>) findViewById(this.viewTags.get("listTitle")).getTag();
        titleText = (TextView) this.rootView.findViewById(titleTags.get("title_tev"));
        titleText.setText("StickerBox");
        leftButton = (LinearLayout) rootView.findViewById(titleTags.get("title_leftbtn"));
        leftButton.setClickable(true);

        //返回按钮监听
        leftButton.setOnClickListener(new BackClickListener(this));

        // The WebView created in setRootView is a local variable, so this looks the same view up
        // again by id to set the field.
        webView = (WebView) this.rootView.findViewById(this.viewTags.get("webView").intValue());
        webView.loadUrl("http://www.sticker-store.example/pages/sdk/term.html");
    }
}
