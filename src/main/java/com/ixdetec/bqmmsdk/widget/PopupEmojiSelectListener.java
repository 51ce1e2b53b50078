/*
 * Handles an emoji picked in the popup view. It sends the emoji through the SDK's send listener,
 * reports a "send" action for it, then dismisses the popup.
 */
package com.ixdetec.bqmmsdk.widget;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.EmojiStatistics;
import com.ixdetec.bqmmsdk.sdk.ISdkListener;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.util.ArrayList;
import java.util.List;

final class PopupEmojiSelectListener implements ISdkListener.OnPopupViewEmojiSelectListener {

	final BQMMPopupViewTask task;

	PopupEmojiSelectListener(BQMMPopupViewTask task) {
		this.task = task;
	}

	/**
	 * With no send listener, the selection is ignored entirely: nothing is sent, reported, or
	 * passed to dismissPopup.
	 */
	public final void onSelectedEmoji(Emoji emoji) {
		if (BQMM.getInstance().getBqmmSendMsgListener() != null) {
			BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);
			List list = new ArrayList();
			// Copies the emoji's guid, code and text into an Emoticon for the statistics report,
			// under the emoji's package id.
			Emoticon emoticon = new Emoticon();
			emoticon.setGuid(emoji.getGuid());
			emoticon.setEmoCode(emoji.getEmoCode());
			emoticon.setEmoText(emoji.getEmoText());
			list.add(emoticon);
			if (list.size() > 0) {
                EmojiStatistics.reportAction(this.task.mContext, emoji.getPackageId(), "send", list);
            }
			// The popup closes only after sending and reporting have both been done.
			BQMMPopupViewTask.dismissPopup(this.task);
		}
	}
}
