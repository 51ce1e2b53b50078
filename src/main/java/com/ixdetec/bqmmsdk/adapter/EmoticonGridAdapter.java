/*
 * Shows one thumbnail per emoticon in a grid and reuses the cells the grid hands back. A new cell
 * comes from the view factory with a map of view ids in its tag. The image view is looked up once
 * and then stored in the tag in place of that map, so recycled cells skip the lookup. Each
 * thumbnail loads asynchronously and shows a loading placeholder until it arrives.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.ResourceIdHelper;
import com.ixdetec.bqmmsdk.codexml.EmojiViewFactory;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * The thumbnails of a package's emoticons on the package detail page.
 */
public class EmoticonGridAdapter extends BaseAdapter {

    private List<Emoticon> emoticons;
    private Context context;

    public EmoticonGridAdapter(List<Emoticon> emoticons, Context context) {
        this.emoticons = emoticons;
        this.context = context;
    }

    @Override
    public int getCount() {
        return emoticons == null ? 0 : emoticons.size();
    }

    @Override
    public Object getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            convertView = EmojiViewFactory.createGridItemView(context);
            // The factory's tag is a name-to-id map. It is overwritten just below, so only a
            // freshly made cell still carries it.
            Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();
            image = (ImageView) convertView.findViewById(ids.get("grid_img"));
            convertView.setTag(image);
        } else {
            image = (ImageView) convertView.getTag();
        }
        Glide.with(context).load(emoticons.get(position).getThumbail())
                .placeholder(ResourceIdHelper.getResourceId(context, "drawable", "bqmm_emoji_loading"))
                .into(image);
        return convertView;
    }
}
