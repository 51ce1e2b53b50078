/*
 * Lays out a fixed five-column grid of selectable emoji cells, draws light grey cell borders
 * behind them and reports which cells are checked. setItems rebuilds the child views from a list,
 * and the items list keeps them in grid order. onMeasure, layoutItems and dispatchDraw all take
 * the screen width, not the parent's measure spec, and derive the same cell geometry from it.
 * getSelectedItems turns checked cells into content-type and identifier pairs.
 */
package com.valnezo.store.collection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;
import android.view.ViewGroup;

import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.store.cache.CollectionManager;
import com.valnezo.store.emoji.model.ContentData;
import com.valnezo.store.emoji.model.EmojiItem;

import java.util.ArrayList;

public class CollectionGridView extends ViewGroup {

    private Paint gridPaint = new Paint();
    /**
     * Line width of the grid in pixels. Cells are offset by half of it so the left and top border
     * strokes are not clipped.
     */
    private final float strokeWidth;
    private final ArrayList<SelectableEmojiView> items = new ArrayList<SelectableEmojiView>();

    public CollectionGridView(Context context) {
        super(context);

        strokeWidth = DisplayUtils.dipToPx(getContext(), 1);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setColor(0xFFD9D9D9);
    }

    /**
     * Drops all existing cells, including their checked state, before creating a new one per
     * entry. A null list leaves an empty grid.
     */
    public void setItems(ArrayList<EmojiItem> emojiItems) {
        removeAllViews();
        items.clear();

        if (emojiItems != null) {
            for (EmojiItem emojiItem : emojiItems) {
                SelectableEmojiView selectableEmojiView = new SelectableEmojiView(getContext(), emojiItem);
                addView(selectableEmojiView);
                items.add(selectableEmojiView);
            }
        }
        layoutItems();
    }

    /**
     * Results follow grid order. Checked cells whose emojiType has no ContentType (fromValue
     * returns null) are skipped.
     */
    public ArrayList<Pair<CollectionManager.ContentType, String>> getSelectedItems() {
        ArrayList<Pair<CollectionManager.ContentType, String>> results = new ArrayList<Pair<CollectionManager.ContentType, String>>();
        for (SelectableEmojiView item : items) {
            if (item.isChecked()) {
                CollectionManager.ContentType contentType = CollectionManager.ContentType.fromValue(item.item.emojiType);
                if (contentType != null) {
                    ContentData contentData = item.item.emoji;
                    results.add(new Pair<CollectionManager.ContentType, String>(contentType, contentData.getIdentifier()));
                }
            }
        }
        return results;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the full screen width. For example, with a 1080 px screen, a 3 px stroke
        // and 12 items: rows = ceil(2.4) = 3 and height = round(1080 * 0.16 * 3 + 3) = 521.
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int rows = (int) Math.ceil(items.size() * 0.2F);
        int totalHeight = Math.round(screenWidth * 0.2F * 0.8F * rows + strokeWidth);
        setMeasuredDimension(screenWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    // Five columns per row; each cell is 0.8 times as high as it is wide
    private void layoutItems() {
        float strokeHalf = strokeWidth / 2;
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        float itemWidth = (screenWidth - strokeWidth) / 5.0F;
        float itemHeight = itemWidth * 0.8F;
        // The outer loop has no bound and ends only by the return once the index passes the last
        // item; with no items it returns at index 0. For example, with a 1080 px screen and a 3 px
        // stroke, itemWidth = 215.4, so cell (row 0, col 1) spans left round(1.5 + 215.4) = 217 to
        // right round(1.5 + 430.8) = 432.
        for (int row = 0; ; row++) {
            for (int col = 0; col < 5; col++) {
                int index = row * 5 + col;
                if (index >= items.size()) {
                    // Requests a redraw so the border rectangles follow the new cell positions.
                    invalidate();
                    return;
                }
                int left = Math.round(strokeHalf + col * itemWidth);
                int top = Math.round(strokeHalf + row * itemHeight);
                int right = Math.round(strokeHalf + (col + 1) * itemWidth);
                int bottom = Math.round(strokeHalf + (row + 1) * itemHeight);
                SelectableEmojiView selectableEmojiView = items.get(index);
                selectableEmojiView.layout(left, top, right, bottom);
            }
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float strokeHalf = strokeWidth / 2;
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        float itemWidth = (screenWidth - strokeWidth) / 5.0F;
        float itemHeight = itemWidth * 0.8F;

        for (int row = 0; ; row++) {
            for (int col = 0; col < 5; col++) {
                int index = row * 5 + col;
                if (index >= items.size()) {
                    super.dispatchDraw(canvas);
                    return;
                }

                canvas.drawRect(
                        Math.round(strokeHalf + col * itemWidth),
                        Math.round(strokeHalf + row * itemHeight),
                        Math.round(strokeHalf + (col + 1) * itemWidth),
                        Math.round(strokeHalf + (row + 1) * itemHeight),
                        gridPaint);
            }
        }
    }
}
