/*
 * Feeds a grid or list with square cells showing each emoji's text and thumbnail, recycling the
 * EmojiCellView instances the list hands back.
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

import java.util.Collection;
import java.util.List;

public final class EmojiCellAdapter extends BaseAdapter {
    private List<Emoji> emojis;

    /**
     * The collection is cast to List, so any other Collection type fails here with
     * ClassCastException; the caller's list is kept, not copied.
     */
    public EmojiCellAdapter(Collection<Emoji> emojis) {
        this.emojis = (List<Emoji>) emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiCellView view;
        if (convertView == null) {
            view = new EmojiCellView(parent.getContext());
            // A new cell gets a fixed square size of 90 dp converted to pixels and rounded; a
            // recycled cell keeps the size it was given.
            int w = Math.round(DensityUtils.dpToPxScaled(90));
            view.setLayoutParams(new AbsListView.LayoutParams(w, w));
            convertView = view;
        } else
            view = (EmojiCellView) convertView;

        view.setEmojiText(emojis.get(position).getEmoText());
        ImageLoader.with(view.getImageView()).load(emojis.get(position).getThumbail());
        return convertView;
    }

}
