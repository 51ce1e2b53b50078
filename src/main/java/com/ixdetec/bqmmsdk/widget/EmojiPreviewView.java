/*
 * Measures itself at viewSize in both dimensions, 90dp by default, resolved against the parent's
 * specs. setEmoji takes a file that exists on the device first, then a main image ending in .gif
 * (downloaded by GifMovieView), and sends any other main image to Glide. setEmojiData looks up one
 * code through BQMM and applies the answer on the main thread. It drops the answer if a newer
 * request has started since.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one emoji or sticker at a fixed size: from its file when it is on the device, else from
 * its URL. It can also be given the emoji by code, as a message's [[code, kind]] array.
 */
public class EmojiPreviewView extends GifMovieView {

	private int viewSize;
	private int position;
	private Emoji emoji;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Goes up by one on each setEmojiData call. A lookup's result is applied only if its number is
	 * still the latest.
	 */
	private int requestSerial;

	public EmojiPreviewView(Context context) {
		super(context);
		// 90dp in pixels; at density 3 this is 270.
		viewSize = Math.round(90 * context.getResources().getDisplayMetrics().density);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public EmojiPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewSize = Math.round(90 * context.getResources().getDisplayMetrics().density);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setViewSize(int size) {
		viewSize = size;
		requestLayout();
	}

	public void setEmojiSize(int size) {
		setViewSize(size);
	}

	public int getPreviewSize() {
		return viewSize;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public Emoji getEmoji() {
		return emoji;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps viewSize under UNSPECIFIED, caps it under AT_MOST, and takes the
		// parent's size under EXACTLY.
		setMeasuredDimension(resolveSize(viewSize, widthMeasureSpec), resolveSize(viewSize, heightMeasureSpec));
	}

	public void setEmoji(Emoji emoji) {
		this.emoji = emoji;
		if (emoji == null) {
			setImageDrawable(null);
			return;
		}
		String path = emoji.getPathofImage();
		// A path whose file no longer exists falls through to the main image.
		if (path != null && new File(path).exists()) {
			setMovieResourceByUri(path);
		} else if (emoji.getMainImage() != null && emoji.getMainImage().endsWith(".gif")) {
			setResource(emoji.getMainImage());
		} else if (emoji.getMainImage() != null) {
			// If there is no usable file and no main image, no branch runs and the current image
			// stays.
			Glide.with(getContext()).load(emoji.getMainImage()).into(this);
		}
	}

	public void setEmojiArray(JSONArray array) {
		setEmojiData(array);
	}

	/**
	 * The first entry's code is looked up, locally or on the server, and shown.
	 */
	public void setEmojiData(JSONArray data) {
		// The serial moves on before parsing, so even a malformed array cancels any earlier lookup
		// that is still pending.
		final int request = ++requestSerial;
		String code;
		try {
			// Only data[0][0] is read; any further entries and the kind field are ignored.
			code = data.getJSONArray(0).getString(0);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		final String wanted = code;
		List<String> codes = new ArrayList<String>();
		codes.add(code);
		BQMM.getInstance().fetchEmojisByCodeList(codes, new IFetchEmojisByCodeListCallback() {
			@Override
			public void onSuccess(final List<Emoji> emojis) {
				// Posting moves setEmoji onto the main thread, where views must be updated.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (request != requestSerial) {
							return;
						}
						for (Emoji found : emojis) {
							// The first emoji whose code matches is shown; if none match, the view
							// keeps its current image.
							if (wanted.equals(found.getEmoCode())) {
								setEmoji(found);
								return;
							}
						}
					}
				});
			}

			@Override
			public void onError(Throwable t) {
				// A failed lookup is only printed, and the view is left as it was.
				t.printStackTrace();
			}
		});
	}
}
