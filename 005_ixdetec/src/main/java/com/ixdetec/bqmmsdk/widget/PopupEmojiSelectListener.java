/*
 * Handles a sticker picked from the popup, and does nothing when no send-message listener is
 * registered. Otherwise it sends the emoji through that listener, reports a single "send" usage
 * event under the emoji's package id, and then calls BQMMPopupViewTask.access$000 with the task.
 */
package com.ixdetec.bqmmsdk.widget;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.EmojiUsageReporter;
import com.ixdetec.bqmmsdk.sdk.ISdkListener;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.util.ArrayList;
import java.util.List;

final class PopupEmojiSelectListener implements
		ISdkListener.OnPopupViewEmojiSelectListener {
	PopupEmojiSelectListener(BQMMPopupViewTask task) {
		this.task = task;
	}

	@Override
	public final void onSelectedEmoji(Emoji emoji) {
		if (BQMM.getInstance().getBqmmSendMsgListener() != null) {
			BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);
			// The usage report takes Emoticon models, so the emoji's guid, code and text are
			// copied into a new one.
			List emojiList = new ArrayList();
			Emoticon em = new Emoticon();
			em.setGuid(emoji.getGuid());
			em.setEmoCode(emoji.getEmoCode());
			em.setEmoText(emoji.getEmoText());
			emojiList.add(em);
			if (emojiList.size() > 0) {
				EmojiUsageReporter.report(task.mContext, emoji.getPackageId(), "send",
						emojiList);
			}
			BQMMPopupViewTask.access$000(task);
		}
	}

	final BQMMPopupViewTask task;
}
