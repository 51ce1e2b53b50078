/*
 * Supplies the cells of an emoji keyboard grid: each cell is a KeyboardItem view holding one
 * image. That image is filled with the emoji's thumbnail, or with the delete drawable for the
 * delete_flag entry.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.ui.KeyboardItem;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class EmojiKeyboardAdapter extends BaseAdapter {
    private List<Emoji> emojis;
    private Context context;

    public EmojiKeyboardAdapter(Context context, Collection<Emoji> emojis) {
        this.context = context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmojiViewHolder holder;

        if (convertView == null) {
            convertView = KeyboardItem.createView(context);
            // A fresh KeyboardItem view carries a map from view name to id as its tag; it is read
            // once here to find the image view, then the tag is replaced by the holder, so
            // recycled views never expose the map again.
            Map<String, Integer> idMap = (Map<String, Integer>) convertView.getTag();

            holder = new EmojiViewHolder();

            holder.thumbView = (ImageView) convertView.findViewById(idMap.get("keyboardimageview"));
            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }

        // An entry whose code equals delete_flag shows the bundled delete drawable resource
        // instead of a thumbnail URL.
        ImageLoader.with(holder.thumbView).load(TextUtils.equals(emojis.get(position).getEmoCode(), "delete_flag")
                ? ResourceHelper.getResourceId("drawable", "bqmm_emoji_delete_img")
                : emojis.get(position).getThumbail());

        return convertView;
    }

    final static class EmojiViewHolder {
        ImageView thumbView;
    }
}
