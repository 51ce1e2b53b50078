/*
 * Shows GIF search results in a PopupWindow whose content is a GifGridView fed by a GifAdapter.
 * show replaces the results with a new keyword's items and resets the grid, and updateResults
 * appends further pages. When the grid asks for more, the request goes to the Listener, which
 * presumably calls updateResults in turn. show does not display the window itself: showAtLocation
 * does, and it posts a popup-show event with the keyword stored by show. Item clicks go to the
 * SuggestPopup once the GIF has loaded, or back to the adapter when it failed.
 */
package com.valnezo.sdk.gifsearch;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.suggest.SuggestPopup;
import com.valnezo.sdk.ui.state.DisplayState;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.sdk.widget.search.gif.GifAdapter;
import com.valnezo.sdk.widget.search.gif.GifGridView;
import com.ixdetec.baseframe.model.GifImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GifSearchPopup extends PopupWindow {
    public interface Listener {
        void onRequestMore();
    }

    private GifGridView gridView;
    private AtomicBoolean shown = new AtomicBoolean(false);
    private Listener listener;
    private GifAdapter adapter;
    private String keyword;

    public GifSearchPopup(final Context context, final SuggestPopup suggestPopup) {
        super(context);
        setBackgroundDrawable(null);
        gridView = new GifGridView(context);
        gridView.setBackgroundColor(0xffffffff);
        adapter = new GifAdapter(context);
        gridView.bindAdapter(adapter);
        setContentView(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items whose position returns null from the adapter are ignored.
                GifAdapter.GifItem item = (GifAdapter.GifItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Only GifView cells carry a load state, so clicks on any other kind of cell are
                // dropped.
                if (!(view instanceof GifView)) {
                    return;
                }
                GifView gifView = (GifView) view;
                // A click on a GIF that is still loading (EMPTY) falls through both branches and
                // does nothing.
                if (gifView.getState() == DisplayState.ItemType.LOADED) {
                    suggestPopup.onItemClicked(item.payload, item.index);
                } else if (gifView.getState() == DisplayState.ItemType.FAILED) {
                    adapter.onItemClicked(item, gifView);
                }
            }
        });
        gridView.setOnLoadMoreListener(new GifGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more signals are dropped until setListener has been called.
                if (listener != null) {
                    listener.onRequestMore();
                }
            }
        });
    }

    public void show(String key, ArrayList<GifImage> type, int count) {
        keyword = key;
        // Passes 1 in the slot that updateResults fills with its serial argument. The count
        // argument is not used here.
        adapter.setItems(type, 1);
        gridView.reset();
    }

    public void updateResults(ArrayList<GifImage> type, int serial) {
        // Appends to the current items rather than replacing them.
        adapter.addItems(type, serial);
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        // The adapter is kept informed of the popup height as well as the window.
        adapter.setContainerHeight(height);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The keyword is whatever the last show call stored, or null if show was never called.
        HashMap<String, String> data = new HashMap<String, String>(1);
        data.put("keyword", keyword);
        ValnezoSdkHandler.postEvent("gifSeachPopupShow", data);
    }
}
