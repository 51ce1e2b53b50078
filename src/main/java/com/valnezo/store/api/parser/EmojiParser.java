/*
 * Reads an Emoji2 from an array slot or an object key; when that entry is missing or not an
 * object, optJSONObject gives null and so does Emoji2.fromJson, with no exception.
 */
package com.valnezo.store.api.parser;

import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.store.api.model.Emoji2;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EmojiParser extends ApiResponse<Emoji2> {

	@Override
	public final Object constructFromArray(JSONArray jArray, int index) {
		JSONObject jObject;
		return Emoji2.fromJson(jObject = jArray.optJSONObject(index));
	}

	@Override
	public final Object constructFromObject(JSONObject jObject, String key) {
		JSONObject jChildObject;
		return Emoji2.fromJson(jChildObject = jObject.optJSONObject(key));
	}

}
