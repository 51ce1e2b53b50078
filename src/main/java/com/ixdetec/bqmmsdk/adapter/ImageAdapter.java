/*
 * Shows each URL's image in a square grid cell built in code rather than inflated. The image view
 * is kept in a holder in the cell's tag, and the image loads asynchronously.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Images by URL, one square cell each.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> urls;
	/**
	 * Width and height of each cell, in pixels.
	 */
	private int size;

	public ImageAdapter(Context context, List<String> urls, int size) {
		this.context = context;
		this.urls = urls;
		this.size = size;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the URL string itself.
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder;
		if (convertView == null) {
			holder = new ImageHolder(this);
			holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// List children need AbsListView layout params. The same size in both directions makes
			// the cell square, and CENTER_CROP fills it without distortion.
			holder.image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			convertView = holder.image;
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		Glide.with(context).load(urls.get(position)).into(holder.image);
		return convertView;
	}
}
