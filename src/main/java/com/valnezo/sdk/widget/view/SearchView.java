package com.valnezo.sdk.widget.view;

import android.content.Context;

import com.valnezo.sdk.loader.PagedLoader;
import com.valnezo.sdk.widget.video.SearchPanel;

import java.util.ArrayList;

/**
 * The view of the GIF search panel: search bar and hot keywords over the result list.
 */
public class SearchView extends SearchPanel {

    public SearchView(Context context, ArrayList<PagedLoader.PageItem> source) {
        super(context, source);
    }
}
