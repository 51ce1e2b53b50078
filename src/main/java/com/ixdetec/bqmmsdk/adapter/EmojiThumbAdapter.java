/*
 * List adapter that shows small emoji thumbnails, with a delete key for entries whose code is
 * delete_flag. Views come from KeyboardItem and are reused through a ViewHolder stored in the
 * view's tag.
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
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;
import com.ixdetec.bqmmsdk.ui.KeyboardItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 小表情列表adapter
 *
 */
public class EmojiThumbAdapter extends BaseAdapter {
    private Context context;
    private List<Emoji> emojis;

    public EmojiThumbAdapter(Context context, Collection<Emoji> emojis) {
        this.context = context;
        // The cast requires callers to pass a List; any other Collection fails here with a
        // ClassCastException.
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

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = KeyboardItem.createView(context);
            Map<String, Integer> idMap;
            viewHolder = new ViewHolder();
            // A freshly created view carries a map from names to view ids in its tag. It is read
            // once to find the image view and is then replaced by the ViewHolder.
            idMap = (Map<String, Integer>) convertView.getTag();
            viewHolder.imageView = (ImageView) convertView.findViewById(idMap.get("keyboardimageview"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // TextUtils.equals accepts a null code. Delete entries load a drawable resource id, and
        // all other entries load their thumbnail.
        ImageLoader.with(viewHolder.imageView).load(TextUtils.equals(emojis.get(position).getEmoCode(),
                "delete_flag") ? (Object) Integer.valueOf(ResourceUtils.getResourceId("drawable",
                "bqmm_emoji_delete_img")) : (Object) emojis.get(position)
                .getThumbail());
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
    }
}
