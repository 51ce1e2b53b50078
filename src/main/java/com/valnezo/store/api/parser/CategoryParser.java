/*
 * Wraps the Category constructor so that failures come back as null, with the stack trace printed,
 * instead of an exception.
 */
package com.valnezo.store.api.parser;

import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.store.api.model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryParser extends ApiResponse<Category> {

	private static Category parse(JSONObject jObject, String key) {
		try {
			JSONObject jChildObject = jObject.getJSONObject(key);
			return new Category(jChildObject);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static Category parse(JSONArray jArray, int index) {
		try {
			JSONObject jObject = jArray.getJSONObject(index);
			return new Category(jObject);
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
