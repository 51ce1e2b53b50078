/*
 * Wraps any adapter in a HeaderAdapter that puts headers.size() × columns cells ahead of the real
 * items. The first cell of each header row holds the header view inside a FullWidthLayout, and the
 * other cells in that row are invisible fillers. The wrapper observes the inner adapter and
 * forwards its change events to the grid's own observers. Because the cell count depends on
 * columns, addHeaderView re-wraps the current adapter so the grid picks up the new count.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows: each header takes a whole row above the results. Positions given to
 * item listeners count the header cells.
 */
public class ResultGrid extends GridView {

    /**
     * Holds one header row: its view, the object getItem returns for the row's first cell, and
     * whether that cell is enabled.
     */
    private static final class Header {
        View view;
        Object data;
        boolean selectable;
    }

    private final List<Header> headers = new ArrayList<Header>();
    /**
     * Clamped to at least 1 so that the % and / in HeaderAdapter never divide by zero. AUTO_FIT
     * (-1) therefore counts as one column.
     */
    private int columns = 1;
    /**
     * Keeps the caller's unwrapped adapter so that addHeaderView can build a new wrapper around
     * it.
     */
    private ListAdapter wrapped;

    public ResultGrid(Context context) {
        super(context);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = Math.max(1, numColumns);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        Header header = new Header();
        header.view = view;
        header.data = data;
        header.selectable = isSelectable;
        headers.add(header);
        // Re-setting the adapter rebuilds the wrapper so the new header row is counted. Headers
        // added before any adapter are only stored.
        if (wrapped != null) {
            setAdapter(wrapped);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the old wrapper from its inner adapter. Without this, each re-wrap would leave
        // another wrapper forwarding events from the same adapter.
        ListAdapter current = getAdapter();
        if (current instanceof HeaderAdapter) {
            ((HeaderAdapter) current).adapter.unregisterDataSetObserver((HeaderAdapter) current);
        }
        wrapped = adapter;
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    /**
     * Measures its child with the grid's full inner width.
     */
    private final class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus its side padding, floored at 0. For example, 1080px
            // with 10px padding on each side gives exactly 1060px.
            int width = ResultGrid.this.getMeasuredWidth() - ResultGrid.this.getPaddingLeft()
                    - ResultGrid.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    /**
     * Acts as the grid's adapter and as an observer of the inner adapter, registering itself in
     * its constructor.
     */
    private final class HeaderAdapter extends DataSetObserver implements ListAdapter {
        private final ListAdapter adapter;
        private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(this);
        }

        /**
         * For example, 1 header with 4 columns gives 4 cells, so inner item 0 sits at grid
         * position 4.
         */
        private int headerCells() {
            return headers.size() * columns;
        }

        @Override
        public void onChanged() {
            // Iterates over a copy so that an observer unregistering during the callback cannot
            // break the loop.
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
                observer.onChanged();
            }
        }

        @Override
        public void onInvalidated() {
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
                observer.onInvalidated();
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Only the first cell of a header row can be enabled, and only if that header is
                // selectable. With 4 columns, position 5 is column 1 of row 1, so it is disabled.
                return position % columns == 0 && headers.get(position / columns).selectable;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observers.add(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.remove(observer);
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return position % columns == 0 ? headers.get(position / columns).data : null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            // Header cells report -1, and item ids come from the inner adapter at the shifted
            // position.
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                Header header = headers.get(position / columns);
                if (position % columns == 0) {
                    // Header cells get a new holder on each call and ignore convertView.
                    FullWidthLayout holder = new FullWidthLayout(parent.getContext());
                    // A view can have only one parent, so the header is removed from any earlier
                    // holder before it is added to this one.
                    if (header.view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) header.view.getParent()).removeView(header.view);
                    }
                    holder.addView(header.view);
                    return holder;
                }
                // The other cells of a header row stand empty at the header's height.
                View filler = new View(parent.getContext());
                filler.setVisibility(INVISIBLE);
                // Uses the header's last measured height, but at least 1px, since the height is 0
                // before the first measure.
                filler.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        Math.max(header.view.getMeasuredHeight(), 1)));
                return filler;
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps header cells out of recycling, so they are never passed
            // as convertView to the inner adapter.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // Headers are counted, so a grid with a header and no results is not empty.
            return getCount() == 0;
        }
    }
}
