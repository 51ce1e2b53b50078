/*
 * Nests the callback that receives one chosen Emoji.
 */
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

public interface ISdkListener {

	interface OnPopupViewEmojiSelectListener {

		void onSelectedEmoji(Emoji emoji);
	}
}
