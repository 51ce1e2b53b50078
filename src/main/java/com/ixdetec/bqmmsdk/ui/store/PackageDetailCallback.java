package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.analytics.Analytics;
import com.ixdetec.bqmmsdk.sdk.EmojiLocalStore;

/**
 * Receives the result of EmojiPackage.findByGUID and writes it straight into the detail page's
 * package-private fields.
 */
class PackageDetailCallback implements EmojiPackage.FindOneCallback {
	
	final EmojiPackageDetail detail;

	PackageDetailCallback(EmojiPackageDetail detail) {
		super();
		this.detail = detail;
	}

	@Override
	public void onSuccess(EmojiPackage pack) {
		detail.emojiPackage = pack;
		detail.emojis = pack.getEmojis();
		
		// When the fetched package has no emojis (null or empty), those stored locally under the
		// same GUID are used instead.
		if (detail.emojis == null || detail.emojis.size() < 1) {
			EmojiLocalStore store = EmojiLocalStore.getInstance();
			detail.emojis = store.getPackageEmojis(pack.getGuid());
		}
		
		detail.failedLoadLayout.setVisibility(View.GONE);
		detail.showEmojiGrid();
		detail.contentLayout.setAuthor(detail.emojiPackage.getAuthorIcon(), detail.emojiPackage.getAuthorName());
		// The listener keeps this pack, so the author details come from this result.
		detail.contentLayout.authorView.setOnClickListener(new AuthorClickListener(this, pack));
		
		Analytics.logEvent(Analytics.Event.loadPackageDetailPageSuccess.toString());
	}

	@Override
	public void onFailure(String e) {
		detail.failedLoadLayout.setVisibility(View.VISIBLE);
		Analytics.logEvent(Analytics.Event.loadPackageDetailPageFail.toString());
	}
}
