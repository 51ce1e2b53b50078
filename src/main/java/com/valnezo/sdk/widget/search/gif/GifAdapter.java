/*
 * Feeds a GifGridView with square GIF cells, each tagged with the serial of the batch it came in.
 * setItems replaces the list and addItems appends to it; both reset the grid's load-more flag so
 * the next scroll to the end asks again. Cells start at 80dp, and setContainerHeight resizes them
 * to the height less the grid's vertical padding.
 */
package com.valnezo.sdk.widget.search.gif;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.valnezo.sdk.widget.GifView;
import com.ixdetec.baseframe.model.GifImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Square GIF cells as tall as the popup (less its padding). Each item keeps the page it came from.
 */
public class GifAdapter extends BaseAdapter {

    /**
     * Pairs a GIF with the serial given to setItems or addItems for its batch.
     */
    public static final class GifItem {
        public final GifImage payload;
        public final int index;

        GifItem(GifImage payload, int index) {
            this.payload = payload;
            this.index = index;
        }
    }

    private final Context context;
    private final List<GifItem> items = new ArrayList<GifItem>();
    private int cellSize;
    private GifGridView grid;

    public GifAdapter(Context context) {
        this.context = context;
        // At density 2 this starting size is 160px.
        cellSize = Math.round(80 * context.getResources().getDisplayMetrics().density);
    }

    void attach(GifGridView grid) {
        this.grid = grid;
        grid.setColumnWidth(cellSize);
    }

    public void setItems(List<GifImage> results, int serial) {
        items.clear();
        addItems(results, serial);
    }

    public void addItems(List<GifImage> results, int serial) {
        if (results != null) {
            for (GifImage result : results) {
                items.add(new GifItem(result, serial));
            }
        }
        // Before attach the grid is null, so only the list changes.
        if (grid != null) {
            grid.onItemsAdded();
        }
        notifyDataSetChanged();
    }

    public void setContainerHeight(int height) {
        if (grid != null) {
            // With a 200px height and 8px padding top and bottom, cells become 184px; results of
            // zero or less keep the old size.
            height -= grid.getPaddingTop() + grid.getPaddingBottom();
        }
        if (height > 0) {
            cellSize = height;
            if (grid != null) {
                grid.setColumnWidth(cellSize);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A failed cell is loaded again.
     */
    public void onItemClicked(GifItem item, GifView view) {
        load(view, item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GifView view = convertView instanceof GifView ? (GifView) convertView : new GifView(context);
        // Set on every call so recycled views take the current cell size.
        view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        load(view, items.get(position));
        return view;
    }

    private void load(GifView view, GifItem item) {
        String url = item.payload.getUrl();
        view.load(url, cellSize, cellSize, 0, true, null);
    }
}
