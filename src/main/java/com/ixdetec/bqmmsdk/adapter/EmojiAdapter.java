/*
 * Builds the grid cells for a list of Emoji entries and fills them as the grid scrolls. getView
 * creates a fixed-size RelativeLayout that holds a centred TextView and a centred ImageView, and
 * caches both children in a ViewHolder stored as the cell's tag. Binding then shows one of the two
 * views: the image for the "delete_flag" entry and the text for every other code. Text goes
 * through EmojiSpans only when SdkManager reports a web handler.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.widget.search.AssetDrawable;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.EmojiSpans;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情Adapter类
 */
public final class EmojiAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's collection itself after the cast, so later changes to it appear after the
     * grid refreshes.
     */
    private List<Emoji> emojis;

    /**
     * emojiList is cast to List, so any other Collection fails with ClassCastException here.
     */
    public EmojiAdapter(Context context, Collection<Emoji> emojiList) {
        this.context = context;
        this.emojis = (List) emojiList;
    }

    public final int getCount() {
        return emojis.size();
    }

    public final Object getItem(int position) {
        return emojis.get(position);
    }

    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than emoji identity.
        return position;
    }

    public final View getView(int position, View paramView, ViewGroup paramViewGroup) {
        ViewHolder holder;
        // A new cell is built only when the grid has no recycled view to hand back.
        if (paramView == null) {
            Context context = this.context;
            // Maps view names to the numeric ids set below. It lives briefly as the layout's tag
            // so the holder can look the children up by id.
            Map<String, Integer> viewList = new HashMap<>();
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // Fixed 50x60dp grid cell, with its children centred.
            relativeLayout.setLayoutParams(new AbsListView.LayoutParams(Math.round(DensityUtils.dpToPxScaled(50)),
                    Math.round(DensityUtils.dpToPxScaled(60))));
            relativeLayout.setGravity(Gravity.CENTER);
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            textView.setId(301989890);
            viewList.put("keyboardUnicodeEmojiItemview", Integer.valueOf(301989890));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            // The rules are added after setLayoutParams. This still applies because the same
            // params object is changed before layout.
            textView.setLayoutParams(layoutParams);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setContentDescription(null);
            textView.setTextColor(Color.BLACK);
            relativeLayout.addView(textView);
            // paramView temporarily holds the new ImageView. It is replaced by the layout once the
            // cell is assembled.
            paramView = new ImageView(context);
            ((ImageView) paramView).setId(301989891);
            viewList.put("keyboardUnicodeImageview", Integer.valueOf(301989891));
            layoutParams = new RelativeLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(30)), Math.round(DensityUtils.dpToPxScaled(30)));
            ((ImageView) paramView).setLayoutParams(layoutParams);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((ImageView) paramView).setAdjustViewBounds(true);
            ((ImageView) paramView).setBackgroundColor(Color.TRANSPARENT);
            ((ImageView) paramView).setContentDescription(null);
            ((ImageView) paramView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            relativeLayout.addView(paramView);
            ((ImageView) paramView).setVisibility(View.GONE);
            relativeLayout.setTag(viewList);
            paramView = relativeLayout;
            // The map is read back only to fill the holder. The holder then replaces it as the
            // tag, so recycled cells carry only the holder.
            viewList = (Map) relativeLayout.getTag();
            holder = new ViewHolder();
            holder.textView = (TextView) paramView.findViewById(viewList.get("keyboardUnicodeEmojiItemview"));
            holder.imageView = (ImageView) paramView.findViewById(viewList.get("keyboardUnicodeImageview"));
            paramView.setTag(holder);
        } else {
            // Recycled views must come from this adapter, or the tag cast fails.
            holder = (ViewHolder) paramView.getTag();
        }
        // The code "delete_flag" marks the delete key, which shows an asset image instead of text.
        // A null emo code throws here.
        if (emojis.get(position).getEmoCode().equals("delete_flag")) {
            // Both views are toggled in each branch because a recycled cell may last have shown
            // the other kind of entry.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
            // The asset image is loaded again on every bind of the delete cell.
            holder.imageView.setImageDrawable(AssetDrawable.create(context, "bqmm_emoji_delete_img.png"));
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            // With a web handler set, emoji codes in the text are drawn as spans using the text
            // view's paint. Otherwise the raw code is shown.
            if (SdkManager.getInstance().getWebHandler() != null) {
                String emoCode = emojis.get(position).getEmoCode();
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(emoCode);
                EmojiSpans.drawEmojis(spannableStringBuilder, holder.textView.getPaint());
                holder.textView.setText(spannableStringBuilder);
            } else {
                String EmoCodeName = emojis.get(position).getEmoCode();
                holder.textView.setText(EmoCodeName);
            }
        }
        // The RelativeLayout is returned, whether it was built here or recycled.
        return paramView;
    }

    /**
     * Caches the two children of a cell so that rebinding a recycled cell needs no findViewById
     * lookups.
     */
    static final class ViewHolder {
        TextView textView;
        ImageView imageView;

        private ViewHolder() {

        }
    }
}
