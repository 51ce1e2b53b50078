/*
 * Feeds a grid with emoji thumbnails, one cell per Emoji in the list, using the position as each
 * id. getView builds a cell when none is recycled, keeps its ImageView in a holder set as the view
 * tag, and on reuse reads that holder back from the tag. The compact flag picks a cell height of
 * 60 and an image size of 40, otherwise 80 and 65, each passed through DensityUtils.dpToPxScaled
 * and rounded.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.ImageLoader;

import java.util.List;

public final class EmojiGridAdapter extends BaseAdapter {
	private List<Emoji> emojis;
	private boolean compact;
	private Context context;
	
	public EmojiGridAdapter(List<Emoji> emojis, Context context, boolean compact) {
		this.context = context;
		this.emojis = emojis;
		this.compact = compact;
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
		// A new holder is built on every call, but for a recycled cell it is replaced by the one
		// stored in the tag.
		EmojiViewHolder viewHolder = new EmojiViewHolder();
		Emoji emo = (Emoji) getItem(position);
		if (convertView == null) {
			EmojiItemView convertView1;
			if(compact) {
				convertView = convertView1 = new EmojiItemView(this.context, 60, 40);
				viewHolder.image=((EmojiItemView) convertView1).image;
			} else {
				convertView = convertView1 = new EmojiItemView(this.context, 80, 65);
				viewHolder.image=((EmojiItemView) convertView1).image;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmojiViewHolder) convertView.getTag();
		}
		// Loading runs on every call, so a reused cell is repointed at the current position's
		// thumbnail.
		ImageLoader
		.with(viewHolder.image)
		.placeholder("bqmm_ui_image_bg")
		.load(emo.getThumbail());
		return convertView;
	}

	static final class EmojiItemView extends RelativeLayout {	
		public EmojiItemView(Context context, int selfHeight, int tappedSize) {
			super(context);
			
			// Adapter cells are added to an AbsListView, which expects this LayoutParams type.
			super.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			RelativeLayout borderImageView = new RelativeLayout(context);
			
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(DensityUtils.dpToPxScaled(selfHeight)));
			borderImageView.setLayoutParams(ll);
			int tempInt = Math.round(DensityUtils.dpToPxScaled(5));
			borderImageView.setPadding(tempInt, tempInt, tempInt,tempInt);
			borderImageView.setMinimumWidth(Math.round(DensityUtils.dpToPxScaled(65)));
			
			image = new ImageView(context);
			// The image is square, tappedSize on each side after conversion, and is cropped to
			// fill that square.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(tappedSize)), Math.round(DensityUtils.dpToPxScaled(tappedSize)));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(CENTER_IN_PARENT);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(lp);


			borderImageView.addView(image);
			this.addView(borderImageView);
		}

		public final ImageView image;
	}

	class EmojiViewHolder {
		ImageView image;
	}
}
