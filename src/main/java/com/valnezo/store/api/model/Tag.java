/*
 * Parses a JSON array of tag objects, each with a guid and label, into a list.
 */
package com.valnezo.store.api.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Tag {

	/**
	 * Returns null when the key is missing or not an array; jo itself must not be null. Non-object
	 * elements are skipped, so fromJson never receives null here.
	 */
	public static ArrayList<Tag> parseList(JSONObject jo, String name) {
		JSONArray ja;
		if ((ja = jo.optJSONArray(name)) == null) {
			return null;
		}
		
		int len = ja.length();
		ArrayList<Tag> tags = new ArrayList<Tag>(len);
		
		for (int i = 0; i < len; i++) {
			JSONObject jt;
			if ((jt = ja.optJSONObject(i)) != null) {
				tags.add(Tag.fromJson(jt));
			}
		}
		
		return tags;
	}

	private static Tag fromJson(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		
		Tag t = new Tag();

		t.guid = jo.optString("guid");
		t.label = jo.optString("label");
		
		return t;
	}
	
	/** 标签编号 */
	private String guid;
	
	/** 标签名称 */
	private String label;
}
