/*
 * Wraps StickerPackage.fromJson for an object key or an array index, using the strict
 * getJSONObject so a missing or non-object entry throws JSONException, which is caught, printed
 * and turned into null.
 */
package com.valnezo.store.api.parser;

import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.store.api.model.StickerPackage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackageParser extends ApiResponse<StickerPackage> {

	private static StickerPackage parse(JSONObject jObject, String key) {
		try {
			JSONObject jChildObject = jObject.getJSONObject(key);
			return StickerPackage.fromJson(jChildObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * getJSONObject does not return null, so here null comes only from the caught exception, not
	 * from fromJson's own null check.
	 */
	private static StickerPackage parse(JSONArray jArray, int index) {
		try {
			JSONObject jObject = jArray.getJSONObject(index);
			return StickerPackage.fromJson(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public final Object constructFromObject(JSONObject jObject, String key) {
		return parse(jObject, key);
	}
	
	@Override
	public final Object constructFromArray(JSONArray jArray, int index) {
		return parse(jArray, index);
	}

}
