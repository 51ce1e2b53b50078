/*
 * Binds a list of Emoji objects to 90dp square EmojiItemView cells, setting each cell's text and
 * loading its thumbnail.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.widget.EmojiItemView;
import com.ixdetec.bqmmsdk.cache.ImageLoader;

import java.util.Collection;
import java.util.List;

public class EmojiGridAdapter3 extends BaseAdapter {
    private List<Emoji> emojis;

    public EmojiGridAdapter3(Collection<Emoji> emojis) {
        // The collection is cast, not copied, so it must be a List or a ClassCastException is
        // thrown here. Later changes to it are shown after notifyDataSetChanged.
        this.emojis = (List<Emoji>) emojis;
    }

    @Override
    public int getCount() {
        return this.emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return this.emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiItemView itemView;
        if (null == convertView) {
            // New cells get a fixed 90dp square size; recycled cells keep their size and only have
            // their text and image rebound.
            itemView = new EmojiItemView(parent.getContext());
            convertView = itemView;
            int size = DensityUtil.dip2px(90);
            itemView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        } else {
            itemView = (EmojiItemView) convertView;
        }

        itemView.setEmojiText(this.emojis.get(position).getEmoText());
        ImageLoader.with(itemView.getImageView())
                .load(this.emojis.get(position).getThumbail());

        return convertView;
    }

}
