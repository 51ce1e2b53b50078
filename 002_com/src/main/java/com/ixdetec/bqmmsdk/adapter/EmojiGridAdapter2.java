/*
 * Adapts a list of Emoji objects to a grid of fixed 90dp square EmojiItemView cells, reusing the
 * cells the grid hands back. Each bound cell records its thumbnail load outcome in the shared
 * loadStates array and notifies the matching PageOpenTracker in the shared loadCallbacks array.
 * Both arrays are indexed by offset plus the adapter position, so they may be longer than this
 * adapter's list. bindView sets the slot to 0 before starting the load, and the loader's success
 * or failure callback later sets it to 1 or -1.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.valnezo.sdk.image.PageOpenTracker;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmsdk.widget.EmojiItemView;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridAdapter2 extends BaseAdapter {
	private List<Emoji> emojis;
	private List<Boolean> checkedStates;

    private int[] loadStates;
    private int offset;
    private PageOpenTracker[] loadCallbacks;

	public EmojiGridAdapter2(List<Emoji> emojis, int[] states, int offset, PageOpenTracker[] cbs) {
		this.emojis = emojis;
		// Holds one unchecked flag per emoji, sized and filled to match the list given at
		// construction.
		checkedStates = new ArrayList<Boolean>(emojis.size());
		for (int i = 0; i < emojis.size(); i++) {
			checkedStates.add(false);
		}

        this.loadStates = states;
        this.offset = offset;
        this.loadCallbacks = cbs;
	}

	public int getCount() {
		return emojis.size();
	}

	public Object getItem(int position) {
		return emojis.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View view, ViewGroup vg) {
		EmojiItemView itemView;
		if (null == view) {
			itemView = new EmojiItemView(vg.getContext());
			view = itemView;
			int size = DensityUtil.dip2px(90);
            itemView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		} else {
			itemView = (EmojiItemView)view;
		}

        bindView(i, itemView);

		return view;
	}

    public void bindView(int i, EmojiItemView itemView) {
        // Maps the local position into the shared arrays. With offset 12, position 3 uses slot 15,
        // so both arrays must be at least offset + getCount() long.
        final int index = offset + i;
        loadStates[index] = 0;
        itemView.setEmojiText(emojis.get(i).getEmoText());
        itemView.reset();

        ImageLoader.with(itemView.getImageView()).placeholder(itemView.getPlaceholder()).onSuccess(new Runnable() {
            @Override
            public void run() {
                loadStates[index] = 1;
                PageOpenTracker cb = loadCallbacks[index];
                if (cb != null) {
                    cb.succeed();
                }
            }
        }).onFailure(new Runnable() {
            @Override
            public void run() {
                loadStates[index] = -1;
                PageOpenTracker cb = loadCallbacks[index];
                if (cb != null) {
                    cb.fail();
                }
            }
        }).load(emojis.get(i).getThumbail());
    }
}
