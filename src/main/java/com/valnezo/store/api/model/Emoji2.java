/*
 * Reads one emoji entry from JSON into a plain holder, with its tags parsed through Tag.parseList.
 */
package com.valnezo.store.api.model;

import org.json.JSONObject;

import java.util.List;

public final class Emoji2 {
	
	/**
	 * Returns null only for a null object; every absent string key yields an empty string from
	 * optString, and an absent is_emoji yields false.
	 */
	public static Emoji2 fromJson(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		
		Emoji2 e = new Emoji2();
		e.guid = jo.optString("guid");
		e.emoText = jo.optString("emo_text");
		e.emoCode = jo.optString("emo_code");
		e.thumbnail = jo.optString("thumbail");
		e.mainImage = jo.optString("main_image");
		// tags is null, not an empty list, when the tags key is missing or not an array.
		e.tags = Tag.parseList(jo, "tags");
		e.packageId = jo.optString("package_id");
		e.isEmoji = jo.optBoolean("is_emoji");
		
		return e;
	}
	
	/** 表情标识guid */
	private String guid;
	
	/** 表情描述信息 */
	private String emoText;
	
	/** 表情CODE */
	private String emoCode;
	
	/** 缩略图 */
	private String thumbnail;
	
	/** 主图 */
	private String mainImage;
	
	/**
	 * Entries that were not JSON objects in the source array are dropped, so this list can be
	 * shorter than that array.
	 */
	private List<Tag> tags;
	
	private String packageId;
	
	private boolean isEmoji;

	public final String getGuid() {
		return guid;
	}
	
	public final void setGuid(String guid) {
		this.guid = guid;
	}
	
	public final String getEmoText() {
		return emoText;
	}

	public final void setEmoText(String emoText) {
		this.emoText = emoText;
	}

	public final String getThumbnail() {
		return thumbnail;
	}
	
	public final String getMainImage() {
		return mainImage;
	}
	
	public final String getEmoCode() {
		return emoCode;
	}
	
	public final void setEmoCode(String emoCode) {
		this.emoCode = emoCode;
	}
	
	public final String getPackageId() {
		return packageId;
	}
	
	public final void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	
	public final boolean isEmoji() {
		return isEmoji;
	}
	
}
