/*
 * Holds a banner group parsed from JSON: its name, code, timestamps, active flag and the sticker
 * packages it lists; identity rests on the guid alone.
 */
package com.valnezo.store.api.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EmojiBanner {
	
	private String guid;

	private String bannerName;
	
	private List<StickerPackage> stickerPackages;

	private String code;
	
	private Date createTime;
	
	private Date updateTime;
	
	private Boolean isActive;

	/**
	 * A null object leaves every field null; otherwise every field is set, with empty strings for
	 * absent text keys and false for an absent isActive.
	 */
	public EmojiBanner(JSONObject jo) {
		if (jo != null) {
			guid = jo.optString("guid");
			bannerName = jo.optString("banner_name");
			// optJSONArray gives null when emoticion_packages is missing or not an array, so
			// getStickerPackages can return null.
			stickerPackages = parseStickerPackages(jo.optJSONArray("emoticion_packages"));
			code = jo.optString("code");
			// Absent timestamps default to 0, which Date reads as the epoch itself rather than
			// null.
			createTime = new Date(jo.optLong("createtime", 0L));
			updateTime = new Date(jo.optLong("updatetime", 0L));
			isActive = jo.optBoolean("isActive", false);
		}
	}
	
	private static List<StickerPackage> parseStickerPackages(JSONArray jArray) {
		if (jArray == null) {
			return null;
		}
		
		List<StickerPackage> stickerPackages = new ArrayList<StickerPackage>();
		for (int i = 0; i < jArray.length(); i++) {
			// A non-object element gives null from optJSONObject and then from fromJson, so it is
			// skipped instead of failing the whole banner.
			StickerPackage sp = StickerPackage.fromJson(jArray.optJSONObject(i));
			if (sp != null) {
				stickerPackages.add(sp);
			}
		}
		
		return stickerPackages;
	}

	/**
	 * 表情banner组的Id
	 */
	public final String getGuid() {
		return guid;
	}
	
	/**
	 * 表情banner组的名称
	 */
	public final String getBannerName() {
		return bannerName;
	}
	
	/**
	 * 该表情banner组的所有表情包
	 */
	public final List<StickerPackage> getStickerPackages() {
		return stickerPackages;
	}
	
	/**
	 * 表情banner的CODE
	 */
	public final String getCode() {
		return code;
	}
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof EmojiBanner))
			return false;
		return ((EmojiBanner)o).guid.equals(this.guid);
	}

	@Override
	public final int hashCode() {
		return guid == null ? 0 : guid.hashCode();
	}

	public final Date getCreateTime() {
		return createTime;
	}

	public final Date getUpdateTime() {
		return updateTime;
	}

	public final Boolean getIsActive() {
		return isActive;
	}

}
