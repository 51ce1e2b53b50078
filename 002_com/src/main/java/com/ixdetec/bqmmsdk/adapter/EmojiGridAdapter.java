/*
 * List adapter that shows each Emoji's thumbnail in a square cell of a grid. getView builds a
 * ThumbCell once per recycled view and stores its ImageView in a ViewHolder tag. On every call it
 * asks ImageLoader to load the emoji's thumbnail, with a placeholder shown first. The large flag
 * picks one of two fixed sets of cell sizes.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.utils.ImageLoader;

import java.util.List;

/**
 * 大表情列表adapter
 *
 */

public class EmojiGridAdapter extends BaseAdapter {
	private Context context;
	private List<Emoji> emojis;
	/**
	 * Sets the cell sizes in getView: true gives 60 dp rows with 40 dp thumbnails, and false gives
	 * 80 dp rows with 65 dp thumbnails.
	 */
	private boolean large;

	public EmojiGridAdapter(List<Emoji> emojis, Context context, boolean large) {
		this.context = context;
		this.emojis = emojis;
		this.large = large;
	}

	private static ThumbCell createLargeCell(Context context) {
		return new ThumbCell(context, 80, 65);
	}

	private static ThumbCell createSmallCell(Context context) {
		return new ThumbCell(context, 60, 40);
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
		ViewHolder viewHolder = new ViewHolder();
		Emoji thumb = (Emoji) getItem(position);
		// Only new views get a cell and a tag. A recycled view keeps the sizes it was first built
		// with.
		if (convertView == null) {
			if (large) {
				ThumbCell thumbCell = createSmallCell(context);
				viewHolder.imageView = thumbCell.thumbView;
				convertView = (View) thumbCell;
			} else {

				ThumbCell thumbCell = createLargeCell(context);
				viewHolder.imageView = thumbCell.thumbView;
				convertView = (View) thumbCell;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Loading runs on every bind, recycled views included, so a reused cell is reloaded for
		// its new position rather than keeping the old emoji's image.
		ImageLoader.with(viewHolder.imageView).placeholder("bqmm_ui_image_bg")
				.load(((Object) (thumb.getThumbail())));

		return convertView;
	}

	private static class ThumbCell extends RelativeLayout {

		public final ImageView thumbView;

		/**
		 * Builds an inner RelativeLayout that is paddingVerticalDiv dp tall, with 5 dp padding and
		 * a 65 dp minimum width, and centers a square ImageView of cellWidthDiv dp in it. The
		 * outer cell fills its grid slot.
		 */
		public ThumbCell(Context context, int paddingVerticalDiv, int cellWidthDiv) {
			super(context);
			RelativeLayout relative = new RelativeLayout(context);

			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(paddingVerticalDiv));

			int paddingAll = DensityUtil.dp2px(5.0F);
			relative.setPadding(paddingAll, paddingAll, paddingAll, paddingAll);
			relative.setMinimumWidth(DensityUtil.dp2px(65.0F));
			relative.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(cellWidthDiv),
					DensityUtil.dp2px(cellWidthDiv));
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			thumbView = new ImageView(context);
			thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumbView.setLayoutParams(relativeLayoutParams);

			relative.addView(thumbView);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) ViewGroup
					.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			setLayoutParams(lp);
			addView(relative);

		}
	}

	class ViewHolder {
		ImageView imageView;

	}

}
