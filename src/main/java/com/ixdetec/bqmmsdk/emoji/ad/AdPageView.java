package com.ixdetec.bqmmsdk.emoji.ad;

import android.content.Context;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.ui.ad.AdBannerView;
import com.valnezo.sdk.image.LinkOpenTracker;

/**
 * An advert page among the keyboard's emoji pages; it keeps the tracker that counts its showing
 * and opening.
 */
public class AdPageView extends AdBannerView {

	public final ImageView adImage;
	public final ImageView imageView;
	private LinkOpenTracker tracker;

	public AdPageView(Context context) {
		super(context);
		adImage = contentView;
		imageView = contentView;
	}

	public void setTracker(LinkOpenTracker tracker) {
		this.tracker = tracker;
	}

	public LinkOpenTracker getTracker() {
		return tracker;
	}
}
