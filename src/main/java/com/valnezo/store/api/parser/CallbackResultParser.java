/*
 * Reads a single value as a string from an array slot or an object key.
 */
package com.valnezo.store.api.parser;

import com.valnezo.sdk.cache.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CallbackResultParser extends ApiResponse<String> {

	@Override
	public final Object constructFromArray(JSONArray jArray, int index) {
		// An index past the end or a JSON null gives null; other values are turned into their
		// string form, so a number 5 becomes "5".
		if (jArray.length() > index) {
			if (!jArray.isNull(index)) {
				return jArray.optString(index);
			}
		}
		
		return null;
	}

	@Override
	public final Object constructFromObject(JSONObject jObject, String key) {
		if (jObject.has(key)) {
			if (!jObject.isNull(key)) {
				return jObject.optString(key);
			}
		}
		
		return null;
	}

}
