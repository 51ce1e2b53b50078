/*
 * Shows one downloaded EmojiPackage through EmojiTabFragment, taking its emojis from setEmojis or
 * reading them from DownloadManager on a background thread. Whether the package holds small emojis
 * decides the columns, the page size, the delete key and which KeyboardListener method a tap
 * calls. A long press opens a PopupWindow preview. The preview closes on a tap, on lifting the
 * finger, when the next preview opens and when the tab is deselected.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.DownloadManager;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;

import java.io.File;
import java.util.List;

/**
 * A downloaded package: small emojis in rows of seven with a delete key, or stickers in two rows
 * of four. A long press previews the image above the cell.
 */
public class PackageFragment extends EmojiTabFragment<Emoji> {

	/**
	 * Read from the arguments in onCreate. While it is null, the fragment uses the sticker layout.
	 */
	private EmojiPackage emojiPackage;
	private List<Emoji> emojis;
	private FaceDataListener faceDataListener;
	private PreloadDataListener preloadDataListener;
	private PopupWindow previewPopup;

	/**
	 * Only takes effect when called before onCreate.
	 */
	public void setEmojis(List<Emoji> emojis) {
		this.emojis = emojis;
	}

	public void setFaceDataListener(FaceDataListener listener) {
		faceDataListener = listener;
	}

	public void setPreloadDataListener(PreloadDataListener listener) {
		preloadDataListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
		// Emojis handed in take priority over loading. With neither emojis nor a package, nothing
		// is shown.
		if (emojis != null && emojis.size() > 0) {
			setItems(emojis);
		} else if (emojiPackage != null) {
			loadEmojis();
		}
	}

	private void loadEmojis() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. A null result or a detached fragment drops the load.
				final List<Emoji> loaded = DownloadManager.getInstance().getEmojis(emojiPackage.getGuid());
				Activity activity = getActivity();
				if (activity == null || loaded == null) {
					return;
				}
				// setItems rebuilds views, so it runs back on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setItems(loaded);
						// Tab type "1" goes to the preload listener and any other type to the face
						// listener, both keyed by the package guid.
						if ("1".equals(emojiPackage.getTab_type())) {
							if (preloadDataListener != null) {
								preloadDataListener.onInitPreloadData(emojiPackage.getGuid(), loaded);
							}
						} else if (faceDataListener != null) {
							faceDataListener.onInitFaceData(emojiPackage.getGuid(), loaded);
						}
					}
				});
			}
		}).start();
	}

	private boolean isSmallEmoji() {
		return emojiPackage != null && emojiPackage.is_emoji();
	}

	@Override
	protected int getColumns() {
		return isSmallEmoji() ? 7 : 4;
	}

	@Override
	protected int getPageSize() {
		// Small emojis use 21 cells in three rows of seven, with 20 emojis beside the delete cell.
		// Stickers use 8 cells in two rows of four.
		return isSmallEmoji() ? 21 : 8;
	}

	@Override
	protected boolean hasDeleteKey() {
		return isSmallEmoji();
	}

	@Override
	protected View getCellView(Context context, Emoji item, View convertView, ViewGroup parent) {
		int rows = isSmallEmoji() ? 3 : 2;
		float density = context.getResources().getDisplayMetrics().density;
		// Reuses a recycled ImageView. Blank cells clear its image so that an old picture does not
		// stay.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int padding = Math.round((isSmallEmoji() ? 6 : 10) * density);
		image.setPadding(padding, padding, padding, padding);
		// The height splits the laid-out grid among the rows, or is 60dp before layout.
		int height = Math.round(parent.getHeight() > 0 ? parent.getHeight() / (float) rows : 60 * density);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// A recycled view keeps its params and only gets the new height.
		if (params == null) {
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		} else {
			params.height = height;
		}
		if (item == null) {
			image.setImageDrawable(null);
		} else {
			loadImage(image, item.getPathofThumb(), item.getThumbail());
		}
		return image;
	}

	/**
	 * Prefers a local file that exists, then the url, and falls back to a bundled loading image
	 * when neither is available.
	 */
	static void loadImage(ImageView image, String path, String url) {
		if (path != null && new File(path).exists()) {
			Glide.with(image.getContext()).load(new File(path)).into(image);
		} else if (url != null) {
			Glide.with(image.getContext()).load(url).into(image);
		} else {
			image.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_emoji_loading.png", image.getContext()));
		}
	}

	@Override
	protected View getDeleteView(Context context, View convertView, ViewGroup parent) {
		return FaceFragment.createDeleteView(context, parent, 3);
	}

	@Override
	protected void onItemClick(Emoji item) {
		// Closes any open preview before the tap is passed on.
		dismissPreview();
		if (keyboardListener == null) {
			return;
		}
		if (isSmallEmoji()) {
			keyboardListener.onEmojiClick(item);
		} else {
			keyboardListener.onFaceClick(item);
		}
	}

	@Override
	protected void onItemLongClick(View view, Emoji item) {
		// Keeps at most one preview on screen.
		dismissPreview();
		Context context = getActivity();
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setGravity(Gravity.CENTER);
		wrapper.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_pop_1.9.png", context));
		ImageView image = new ImageView(context);
		loadImage(image, item.getPathofImage(), item.getMainImage());
		int size = Math.round(90 * density);
		wrapper.addView(image, new LinearLayout.LayoutParams(size, size));
		int popupSize = Math.round(120 * density);
		previewPopup = new PopupWindow(wrapper, popupSize, popupSize);
		previewPopup.setFocusable(false);
		previewPopup.setOutsideTouchable(true);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The popup is centred over the cell and drawn above it. At density 2 the popup is 240px,
		// so a 100px cell at x 300 places it at x 230, 240px above the cell's top.
		previewPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (popupSize - view.getWidth()) / 2,
				location[1] - popupSize);
	}

	@Override
	protected void onPreviewEnd() {
		dismissPreview();
	}

	private void dismissPreview() {
		if (previewPopup != null) {
			previewPopup.dismiss();
			// Cleared so that later calls do nothing.
			previewPopup = null;
		}
	}

	@Override
	public void onPageDeselected() {
		// Closes the preview before the tab moves to its last page.
		dismissPreview();
		super.onPageDeselected();
	}
}
