/*
 * Shows a GifGridView of page items in a PopupWindow and reports each selection to an
 * ActionListener. The height is a fraction of the screen size. show and expand size the grid's
 * items by comparing its measured length with fullHeight and keep the shortfall in overflow.
 */
package com.valnezo.sdk.popup2;

import android.content.Context;
import android.widget.PopupWindow;

import com.valnezo.sdk2.promotion.model.api.GifInfo;
import com.valnezo.sdk.loader.PagedLoader.PageItem;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.f.panel.GifGridView;

import java.util.List;

public class ActionPopup extends PopupWindow {

	public interface ActionListener {

		public void onAction(String openId, String anchorId, GifInfo gif,
				int position);

	}

	private final GifGridView content;
	private String title;
	private int fullHeight;
	private boolean expanded = false;
	private int overflow = 0;

	public ActionPopup(Context context, final ActionListener actionListener,
			List<PageItem> items) {
		super(context);
		setBackgroundDrawable(null);
		this.content = new GifGridView(context);
		this.setContentView(this.content);

		content.setData(items);

		int[] sizes = new int[2];
		DisplayUtils.getScreenSize(context, sizes);
		this.fullHeight = sizes[0];
		// Example: if the smaller of the two reported sizes is 1080, the height is 1080 / 4.5 =
		// 240.
		int height = (int) (Math.min(fullHeight, sizes[1]) / 4.5f);
		// setHeight is overridden to size the grid, so content must already be assigned here.
		this.setHeight(height);

		content.setSelectListener(new GifGridView.GifSelectListener() {

			@Override
			public void onGifSelected(String gifName, PageItem pageItem) {
				// The item's request supplies the open id and position, and the grid's gif name is
				// passed as anchorId.
				actionListener.onAction(pageItem.request.encoded, gifName,
						pageItem.item, pageItem.request.level);
			}

		});
	}

	public void expand() {
		expanded = true;
		int length = content.measureScrollOffset();
		// Example: fullHeight 1920 and length 1500 give item width 1500 and overflow 420, while a
		// length of 2000 is clamped to 1920 with overflow 0.
		if (length < fullHeight) {
			content.setItemWidth(length, false);
			overflow = fullHeight - length;
		} else {
			content.setItemWidth(fullHeight, true);
			overflow = 0;
		}
		content.updateItems();
	}
	
	public void show(String title) {
		expanded = false;
		this.title = title;
		content.clear();
		int length = content.measureScrollOffset();
		if (length < fullHeight) {
			content.setItemWidth(length, false);
			overflow = fullHeight - length;
		} else {
			content.setItemWidth(fullHeight, true);
			overflow = 0;
		}
		content.updateItems();
	}

	public void reset() {
		content.resetItems();
	}

	public int getOverflow() {
		return overflow;
	}

	public int getItemCount() {
		return content.getItemWidth();
	}

	public int getFullHeight() {
		return this.fullHeight;
	}

	@Override
	public void setHeight(int height) {
		super.setHeight(height);
		content.setContainerSize(height);
	}

	public interface DismissListener {

		public void onDismiss();

	}
	
	public void setOnDismissListener(final DismissListener dismissListener) {
		// This overloads PopupWindow.setOnDismissListener rather than overriding it. onDismiss
		// runs whenever the grid runs its update runnable and is not tied to the window's own
		// dismissal.
		content.setUpdateListener(new Runnable() {
			
			@Override
			public void run() {
				dismissListener.onDismiss();
			}
		});
	}

}
