/*
 * Receives lost-emoji-resource reports keyed by message id; BQMMMessageText reloads that message.
 */
package com.ixdetec.bqmmsdk.widget;

public interface EmojiResourceListener {

	public void onEmojiResourceLost(String msgId);
}
