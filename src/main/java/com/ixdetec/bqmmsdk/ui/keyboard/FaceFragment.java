/*
 * Shows the unicode emojis from DefaultEmojiSet on EmojiTabFragment pages of seven columns and 21
 * cells, each page ending in the delete key. A cell is drawn with the host's
 * IBQMMUnicodeEmojiProvider image when one is given, and otherwise as text. A tap passes the emoji
 * string to the KeyboardListener.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;

/**
 * The unicode emoji tab: three rows of seven, the last cell of a page being the delete key.
 */
public class FaceFragment extends EmojiTabFragment<Emoji> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pager is still null at this point, so the list is only stored and gets bound in
		// onCreateView.
		setItems(DefaultEmojiSet.getEmojis());
	}

	@Override
	protected int getColumns() {
		return 7;
	}

	@Override
	protected int getPageSize() {
		// With the delete cell taking one slot, this leaves 20 emojis per page.
		return 21;
	}

	@Override
	protected boolean hasDeleteKey() {
		return true;
	}

	@Override
	protected View getCellView(Context context, Emoji item, View convertView, ViewGroup parent) {
		// A third of the grid's height once it is laid out, otherwise 40dp, for example 80px at
		// density 2.
		int height = Math.round(parent.getHeight() > 0 ? parent.getHeight() / 3f : 40 * context.getResources().getDisplayMetrics().density);
		if (item != null) {
			IBQMMUnicodeEmojiProvider provider = BQMM.getInstance().getUnicodeEmojiProvider();
			// Only the first code point is passed. A null provider or a null drawable falls
			// through to the text cell.
			Drawable drawable = provider == null ? null : provider.getDrawableFromCodePoint(item.getEmoCode().codePointAt(0));
			if (drawable != null) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				image.setImageDrawable(drawable);
				image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				return image;
			}
		}
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(24);
		// Blank filler cells arrive with a null item and show empty text.
		text.setText(item == null ? "" : item.getEmoCode());
		text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		return text;
	}

	@Override
	protected View getDeleteView(Context context, View convertView, ViewGroup parent) {
		return createDeleteView(context, parent, 3);
	}

	/**
	 * Shared with PackageFragment. The cell height is the grid height divided by rows.
	 */
	static View createDeleteView(Context context, ViewGroup parent, int rows) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_emoji_delete_img.png", context));
		int height = Math.round(parent.getHeight() > 0 ? parent.getHeight() / (float) rows : 40 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		return image;
	}

	@Override
	protected void onItemClick(Emoji item) {
		if (keyboardListener != null) {
			// item is never null here, because the base class does not call onItemClick for blank
			// or delete cells.
			keyboardListener.onUnicodeEmojiClick(item.getEmoCode());
		}
	}
}
