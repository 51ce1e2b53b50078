/*
 * Handles the reply to the package-info request on the EmojiDetail screen. On success it keeps the
 * API model as emoticonPackage, copies its display fields and guid into a new EmojiPackage, and
 * then calls showPackageInfo. Error codes and thrown errors swap the loading layout for the failed
 * layout.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ApiCallback;

final class EmojiDetailPackageCallback implements ApiCallback<EmoticonPackage> {
	final EmojiDetail detail;

	EmojiDetailPackageCallback(EmojiDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void onResponse(ApiResponseObject<EmoticonPackage> response) {
		if (response.getErrorCode() == 0) {
			// With a success code but null data nothing changes, and the loading layout stays
			// visible.
			if ((response.getData() != null) && (response.getData() instanceof EmoticonPackage)) {
					detail.emoticonPackage = response.getData();
					// The copied guid is what the download click listener checks, while the
					// download observer compares against emoticonPackage, so both fields must be
					// set here.
					detail.emojiPackage = new EmojiPackage();
					detail.emojiPackage.setAuthor(response.getData().getAuthor());
					detail.emojiPackage.setBanner(response.getData().getBanner());
					detail.emojiPackage.setChatIcon(response.getData().getChatIcon());
					detail.emojiPackage.setCopyright(response.getData().getCopyright());
					detail.emojiPackage.setCover(response.getData().getCover());
					detail.emojiPackage.setName(response.getData().getName());
					detail.emojiPackage.setGuid(response.getData().getGuid());
					detail.emojiPackage.setPromotion(response.getData().getPromotion());
					// This runs only after both package fields are filled in.
					detail.showPackageInfo();
			}
		} else {
			KJLoger.debug("errorcode=" + response.getErrorCode() + "when getPackageEmoticion");
			// Only the error-code path calls onPackageLoadFailed; onError below just switches the
			// layouts.
			detail.onPackageLoadFailed();
			detail.loadingLayout.setVisibility(View.GONE);
			detail.failedLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onError(Throwable e) {
		detail.loadingLayout.setVisibility(View.GONE);
		detail.failedLayout.setVisibility(View.VISIBLE);
	}
}
