package com.ixdetec.bqmmsdk.emoji.banner;

import android.content.Context;

import com.ixdetec.bqmmsdk.ui.ad.AdBannerView;
import com.valnezo.sdk.visible.DTOutcomeListener;

/**
 * The advert shown at the foot of a collection page, with its close button.
 */
public class BannerView extends AdBannerView {

	public BannerView(Context context) {
		super(context);
	}

	public void load(String url, int width, int height, DTOutcomeListener listener) {
		loadImage(url, width, height, listener);
	}
}
