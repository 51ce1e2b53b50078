package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * The host's sender: a sticker picked in IM mode, or the parts (String and Emoji) of the edit
 * view's text when the send button is pressed.
 */
public interface IBqmmSendMessageListener {

	void onSendFace(Emoji emoji);

	void onSendMixedMessage(List<Object> messageList, boolean containEmoji);
}
