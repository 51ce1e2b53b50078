package com.valnezo.store.api.model;

/**
 * Result of the new package check: how many new emojis there are, and the timestamp they were
 * counted at.
 */
public final class PackageCheck {

	private int newEmojiCount;

	private String newEmojiCountTimestamp;

	public final int getNewEmojiCount() {
		return newEmojiCount;
	}

	public final void setNewEmojiCount(int newEmojiCount) {
		this.newEmojiCount = newEmojiCount;
	}

	public final String getNewEmojiCountTimestamp() {
		return newEmojiCountTimestamp;
	}

	public final void setNewEmojiCountTimestamp(String newEmojiCountTimestamp) {
		this.newEmojiCountTimestamp = newEmojiCountTimestamp;
	}

}
