/*
 * Builds an advert view in code: a full-width image with a 24dp close button pinned 5dp inside its
 * top right corner, and loads the image through Glide, telling a listener whether it worked.
 * setDisplaySize sets the size the image is shown at, while the width and height passed to
 * loadImage only set the size Glide decodes to.
 */
package com.ixdetec.bqmmsdk.ui.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * An advert row of the store list: the advert image (contentView) with a close button in its
 * top right corner.
 */
public class AdBannerView extends FrameLayout {

	public final ImageView contentView;
	public final ImageView closeButton;

	public AdBannerView(Context context) {
		super(context);
		contentView = new ImageView(context);
		// FIT_XY stretches the image to fill the view's bounds and ignores its aspect ratio.
		contentView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		closeButton = new ImageView(context);
		closeButton.setImageDrawable(BqmmDrawables.getDrawable("dt_promotion_close.png", context));
		LayoutParams closeLP = new LayoutParams(DensityUtils.dip2px(context, 24), DensityUtils.dip2px(context, 24));
		closeLP.gravity = Gravity.TOP | Gravity.RIGHT;
		closeLP.setMargins(0, DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5), 0);
		addView(closeButton, closeLP);
	}

	public void setDisplaySize(int width, int height) {
		// Replaces the image's layout params outright, so any earlier size or gravity on
		// contentView is lost.
		contentView.setLayoutParams(new LayoutParams(width, height));
	}

	/**
	 * Shows the image at url, scaled to the display size; the listener hears whether it loaded.
	 */
	public void loadImage(String url, int width, int height, final DTOutcomeListener listener) {
		// A SimpleTarget is used instead of into(ImageView) so the listener can be called; the
		// drawable is only set on success.
		Glide.with(getContext()).load(url).override(width, height).into(new SimpleTarget<GlideDrawable>() {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				contentView.setImageDrawable(resource);
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				if (listener != null) {
					// Failures always report code -1, and a fixed message when Glide passes no
					// exception.
					listener.onFailure(-1, e == null ? "load failed" : e.getMessage());
				}
			}
		});
	}
}
