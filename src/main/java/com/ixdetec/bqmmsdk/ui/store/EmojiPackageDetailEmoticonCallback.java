/*
 * Handles the emoticon-list response for the package detail screen. On error code 0 it stores the
 * emoticons and builds the grid through setupGrid. On any other code, or a thrown error, it shows
 * the failed-load layout so the user can retry.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ApiCallback;

final class EmojiPackageDetailEmoticonCallback implements ApiCallback<EmoticonPackage> {
	final EmojiPackageDetail packageDetail;

	EmojiPackageDetailEmoticonCallback(EmojiPackageDetail packageDetail) {
		this.packageDetail = packageDetail;
	}

	@Override
	public final void onResponse(ApiResponseObject<EmoticonPackage> response) {
		if (response.getErrorCode() == 0) {
			// The list is stored on both the screen and the package before rendering.
			packageDetail.emoticons = response.getData().getEmoticions();
			packageDetail.emoticonPackage.setEmoticions(packageDetail.emoticons);
			// Cleared first so a successful retry removes an earlier failure view.
			packageDetail.failedLoadLayout.setVisibility(View.GONE);
			packageDetail.setupGrid();
			return;
		} else {
			// The grid is left as it was; onError below makes the same visibility change but logs
			// nothing.
			packageDetail.failedLoadLayout.setVisibility(View.VISIBLE);
			KJLoger.debug("errorcode=" + response.getErrorCode() + "when getPackageEmoticion");
			return;
		}
	}

	@Override
	public final void onError(Throwable e) {
		packageDetail.failedLoadLayout.setVisibility(View.VISIBLE);
	}
}
