/*
 * List adapter for unicode emoji, which are drawn as text, with a delete key shown as an image.
 * Each reused item view holds both a TextView and an ImageView, and getView shows exactly one of
 * them for each position.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnezo.sdk.widget.video.AssetDrawable;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.utils.PlaceholderUtil;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.view.ViewFactory;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class UnicodeEmojiAdapter extends BaseAdapter {

    private Context context;
    private List<Emoji> emojis;

    public UnicodeEmojiAdapter(Context context, Collection<Emoji> emojis) {
        this.context = context;
        // The cast requires callers to pass a List; any other Collection type fails with a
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
            convertView = ViewFactory.createUnicodeEmojiItemView(context);
            Map<String, Integer> idMap;
            viewHolder = new ViewHolder();
            // The new view's tag maps names to view ids. It is read once to find both child views
            // and is then replaced by the ViewHolder.
            idMap = (Map<String, Integer>) convertView.getTag();
            viewHolder.textView = (TextView) convertView.findViewById(idMap.get("" +
                    "keyboardUnicodeEmojiItemview"));
            viewHolder.imageView = (ImageView) convertView.findViewById(idMap.get("keyboardUnicodeImageview"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the visibility of both views, because a recycled view may last have
        // shown the other kind of entry. Unlike the thumbnail adapter, this check uses equals, so
        // each code here must be non-null.
        if (emojis.get(position).getEmoCode().equals("delete_flag")) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.textView.setVisibility(View.GONE);
            viewHolder.imageView.setImageDrawable(AssetDrawable.loadAsset(context, "bqmm_emoji_delete_img.png"));
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.textView.setVisibility(View.VISIBLE);
            // When emoji resources are loaded, the code is turned into spans sized from the
            // TextView's paint; otherwise the raw code is shown as plain text.
            if (EmojiCache.getInstance().getEmojiResource() != null) {
                String emoCode = emojis.get(position).getEmoCode();
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(emoCode);
                PlaceholderUtil.replaceUnicodeEmoji(spannableStringBuilder, viewHolder.textView.getPaint());
                viewHolder.textView.setText(spannableStringBuilder);
            } else {
                viewHolder.textView.setText(emojis.get(position).getEmoCode());
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
