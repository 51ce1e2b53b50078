package com.valnezo.sdk.widget.search.gif;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Grid of GIF cells whose column width follows the adapter's cell size; asks for more when scrolled
 * to its end.
 */
public class GifGridView extends GridView {

    /**
     * Extra settings handed with a GIF to its drawable.
     */
    public interface ImageSpec {
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreRequested = false;

    public GifGridView(Context context) {
        super(context);
        setNumColumns(AUTO_FIT);
        setStretchMode(NO_STRETCH);
        int spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setPadding(spacing, spacing, spacing, spacing);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks once per filling of the grid; reset or new items allow the next request.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !loadMoreRequested && loadMoreListener != null) {
                    loadMoreRequested = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void bindAdapter(GifAdapter adapter) {
        adapter.attach(this);
        setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void reset() {
        loadMoreRequested = false;
        setSelection(0);
    }

    void onItemsAdded() {
        loadMoreRequested = false;
    }
}
