/*
 * Builds a category from a JSON object, turning its package array into StickerPackage objects and
 * reading a few optional fields; two categories are equal when their guid strings match.
 */
package com.valnezo.store.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Category {

	/**
	 * Throws JSONException when guid, category_name or emoticion_packages is absent, or when an
	 * array element is not an object, so a caller gets no partly built category.
	 */
	public Category(JSONObject jo) throws JSONException {
		guid = jo.getString("guid");
		name = jo.getString("category_name");
		stickerPackages = parseStickerPackages(jo.getJSONArray("emoticion_packages"));

		// code, isActive and region are set only when their keys hold a non-null value, so each
		// stays null otherwise, and isActive is not false merely because the key is missing.
		if (!jo.isNull("code")) {
			code = jo.optString("code",null);
		}
		if (!jo.isNull("isActive")) {
			isActive = jo.optBoolean("isActive", false);
		}

		if (!jo.isNull("region")&& jo.get("region") != null) {
			region = jo.optString("region",null);
		}

	}
	
	private static List<StickerPackage> parseStickerPackages(JSONArray jArray) throws JSONException {
		if (jArray == null) {
			return null;
		}
		
		List<StickerPackage> stickerPackages = new ArrayList<StickerPackage>();
		for (int i = 0; i < jArray.length(); i++) {
			StickerPackage sp = StickerPackage.fromJson(jArray.getJSONObject(i));
			if (sp != null) {
				stickerPackages.add(sp);
			}
		}
		
		return stickerPackages;
	}
	private String guid;

	private String name;
	
	private List<StickerPackage> stickerPackages;

	private String code;

	private Boolean isActive;

	private String region;

	public final Boolean getIsActive() {
		return isActive;
	}

	public final String getGuid() {
		return guid;
	}
	
	public final String getName() {
		return name;
	}
	
	public final List<StickerPackage> getStickerPackages() {
		return stickerPackages;
	}
	
	/**
	 * 表情分类的CODE
	 */
	public final String getCode() {
		return code;
	}
	
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof Category))
			return false;
		return ((Category)o).guid.equals(this.guid);
	}

	@Override
	public final int hashCode() {
		return guid == null ? 0 : guid.hashCode();
	}
}
