package com.valnezo.store.api.parser;

import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.store.api.model.EmojiBanner;

import org.json.JSONObject;

/**
 * Null when the child is absent or not a JSON object.
 */
public final class AdBannerParser extends ApiResponse<EmojiBanner> {

	@Override
	public final Object constructFromObject(JSONObject jObject, String key) {
		JSONObject jChildObject = jObject.optJSONObject(key);
		return jChildObject != null ? new EmojiBanner(jChildObject) : null;
	}

}
