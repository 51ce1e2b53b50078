/*
 * Handles the reply to a request for a package's emoticons on the EmojiDetail screen. On success
 * it stores the emoticons and starts the download. On an error code or a thrown error it puts the
 * download button back into its enabled idle state.
 */
package com.ixdetec.bqmmsdk.ui.store;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ApiCallback;

final class EmojiDetailEmoticonCallback implements ApiCallback<EmoticonPackage> {
	final EmojiDetail detail;

	EmojiDetailEmoticonCallback(EmojiDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void onResponse(ApiResponseObject<EmoticonPackage> response) {
		// An error code of 0 is the only one treated as success.
		if (response.getErrorCode() == 0) {
			detail.emoticons = response.getData().getEmoticions();
			// The list is put on both the screen and the package model before startDownload runs,
			// so the download sees the emoticons.
			detail.emoticonPackage.setEmoticions(detail.emoticons);
			detail.startDownload();
			return;
		} else {
			KJLoger.debug("errorcode=" + response.getErrorCode() + "when getPackageEmoticion");
			// This resets the button that the download click listener put into its disabled
			// progress state, so the user can tap again.
			detail.downloadButton.setState(0);
			detail.downloadButton.setStateTextColor(-13186378);
			detail.downloadButton.setCurrentText("\u4e0b\u8f7d");
			detail.downloadButton.setEnabled(true);
		}
	}

	@Override
	public final void onError(Throwable e) {
		// A transport failure gets the same button reset as an error code, but only a generic
		// message is logged.
		KJLoger.debug("there are a error when getPackageEmoticion");
		detail.downloadButton.setState(0);
		detail.downloadButton.setStateTextColor(-13186378);
		detail.downloadButton.setCurrentText("\u4e0b\u8f7d");
		detail.downloadButton.setEnabled(true);
	}
}
