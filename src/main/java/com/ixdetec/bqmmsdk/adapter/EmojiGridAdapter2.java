/*
 * Binds a list of Emoji to square grid cells, loads each cell's thumbnail through ImageLoader and
 * records, per position, whether the load succeeded. With the four-argument constructor it also
 * writes each load result into a caller-owned int array at offset plus position, and it notifies
 * the PageOpenTracker at that index. getItemId reports the load state by returning -1 for any cell
 * whose thumbnail has not loaded.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.widget.EmojiCellView;
import com.ixdetec.bqmmsdk.widget.EmojiItemView;
import com.valnezo.sdk.image.PageOpenTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji grid adapter that remembers which thumbnails have finished loading.
 */
public final class EmojiGridAdapter2 extends BaseAdapter {
    private List<Emoji> emojis;
    /**
     * One flag per emoji, sized from the list at construction and starting false; only the load
     * callbacks set it, and getItemId reads it.
     */
    private List<Boolean> loadedFlags;
    /**
     * Shared with the caller and indexed by offset plus the grid position: 0 pending, 1 loaded,
     * -1 failed, and the tracker told of the result. Null with the one-argument constructor.
     */
    private int[] loadStates;
    private int offset;
    /**
     * Indexed like loadStates; a null entry means only the state is recorded for that index.
     */
    private PageOpenTracker[] loadCallbacks;

    public EmojiGridAdapter2(List<Emoji> emojis) {
        this.emojis = emojis;
        loadedFlags = new ArrayList<Boolean>(emojis.size());
        for(int i = 0; i < emojis.size(); i++) {
            loadedFlags.add(false);
        }
    }

    /**
     * Both arrays must reach index offset + getCount() - 1, because bindView and report index them
     * as offset + position.
     */
    public EmojiGridAdapter2(List<Emoji> emojis, int[] states, int offset, PageOpenTracker[] cbs) {
        this(emojis);
        this.loadStates = states;
        this.offset = offset;
        this.loadCallbacks = cbs;
    }

    @Override
    public int getCount() {
        return this.emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return this.emojis.get(position);
    }

    // Cells whose thumbnail has not loaded report -1
    @Override
    public long getItemId(int position) {
        if(loadedFlags.get(position)) {
        	return position;
        } else {
        	return -1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            // The later cast to EmojiCellView requires both cell types to be EmojiCellView
            // instances.
            convertView = loadStates != null ? new EmojiItemView(parent.getContext()) : new EmojiCellView(parent.getContext());
            // The cell is a 90dp square, scaled to pixels and rounded.
            int size = Math.round(DensityUtils.dpToPxScaled(90));
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }

        final EmojiCellView emojiCellView = (EmojiCellView)convertView;
        bindView(position, emojiCellView);
        return convertView;
    }

    public void bindView(final int position, final EmojiCellView emojiCellView) {
        emojiCellView.setEmojiText(emojis.get(position).getEmoText());
        // A recycled cell is reset before it is bound to a new position.
        emojiCellView.reset();
        final int index = offset + position;
        if (loadStates != null) {
            // Marks this index pending (0) before the load starts, so a result from an earlier
            // bind is overwritten.
            loadStates[index] = 0;
        }

        ImageLoader.with(emojiCellView.getImageView()).placeholder(emojiCellView.getPlaceholder()).onSuccess(new Runnable() {
			@Override
			public void run() {
		        // The callbacks capture this bind's position and index, so a late result still
		        // updates the entry it was started for.
		        loadedFlags.set(position, true);
		        report(index, 1);
			}
		}).onFail(new Runnable() {
			@Override
			public void run() {
		        loadedFlags.set(position, false);
		        report(index, -1);
			}
		}).load(emojis.get(position).getThumbail());
    }

    /**
     * Does nothing without a state array; otherwise it stores the state, then calls succeed for 1
     * and fail for any other value if a tracker is present.
     */
    private void report(int index, int state) {
        if (loadStates == null) {
            return;
        }
        loadStates[index] = state;
        PageOpenTracker cb = loadCallbacks[index];
        if (cb != null) {
            if (state == 1) {
                cb.succeed();
            } else {
                cb.fail();
            }
        }
    }
}
