/*
 * Adapts a collection of Emoji to keyboard cells, showing each thumbnail or, for an entry whose
 * code is "delete_flag", a delete drawable looked up by name. The constructor casts the collection
 * to a List, so callers must pass a List. New cells come from KeyboardItem.createView, whose tag
 * is a Map from names to view ids; once the image view is found, that tag is replaced by a holder.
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

public final class KeyboardAdapter extends BaseAdapter {
	private List<Emoji> emojis;
	private Context context;

	public KeyboardAdapter(Context context,
						   Collection<Emoji> data) {
		this.context = context;
		this.emojis = (List<Emoji>) data;
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int index) {
		return emojis.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		KeyboardViewHolder viewHolder;

		if (convertView == null) {
			convertView = KeyboardItem.createView(context);

			// The Map tag is read only once per new cell, before setTag overwrites it; recycled
			// cells carry the holder instead.
			Map tags = (Map) convertView.getTag();
			viewHolder = new KeyboardViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById((Integer) tags.get("keyboardimageview"));

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (KeyboardViewHolder) convertView.getTag();
		}

		ImageView image = viewHolder.image;

		if (TextUtils.equals(emojis.get(index).getEmoCode(), "delete_flag")) {
			ImageLoader.with(image).load(ResourceHelper
					.getResourceId("drawable", "bqmm_emoji_delete_img"));

		} else {
			ImageLoader.with(image)
					.load(emojis.get(index).getThumbail());

		}

		return convertView;
	}

	static final class KeyboardViewHolder {
		ImageView image;
	}

}
