/*
 * Fills a keyboard grid with emoji images. Each new cell comes from KeyboardItem.createView, whose
 * tag is a map of view ids. That map is read once to find the ImageView, then the tag is replaced
 * by a ViewHolder so recycled cells skip the lookup.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.ui.KeyboardItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Keyboard grid of emoji images. An entry whose emo code is "delete_flag" shows the delete
 * drawable instead of its thumbnail.
 */
public class KeyboardGridAdapter extends BaseAdapter {

	private List<Emoji> emojis;
	private Context context;
	public KeyboardGridAdapter(Context context, Collection<Emoji> emojis) {
		this.context = context;
		// This is a cast, not a copy, so a non-List collection throws ClassCastException.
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}
	
	private static class ViewHolder {
		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			convertView  = KeyboardItem.createView(context);

			@SuppressWarnings("unchecked")
			final Map<String, Integer> tag = (Map<String, Integer>) convertView.getTag();
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView.findViewById(tag.get("keyboardimageview"));

			convertView.setTag(holder);
		} else {
			// Every new cell gets a ViewHolder tag before it is returned, so recycled cells always
			// carry one.
			holder = (ViewHolder) convertView.getTag();
		}

		// ImageLoader gets a drawable resource id for the delete entry and the thumbnail for every
		// other entry.
		ImageLoader.with(holder.imageView)
			.load(TextUtils.equals(this.emojis.get(position).getEmoCode(), "delete_flag") ? ResourceUtils.getResourceId("drawable", "bqmm_emoji_delete_img") : this.emojis.get(position).getThumbail());

		return convertView;
	}

}
