/*
 * Parses PromotionLink entries from an array, tagging each with the source string given when this
 * parser was created.
 */
package com.valnezo.store.api.parser;

import com.valnezo.sdk.cache.ApiResponse;
import com.ixdetec.bqmmsdk.bean.PromotionLink;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PromotionLinkParser extends ApiResponse<PromotionLink> {
	
	private String source;
	
	public PromotionLinkParser(String source) {
		this.source = source;
	}

	private PromotionLink parse(JSONArray jArray, int index) {
		try {
			JSONObject jObject = jArray.getJSONObject(index);
			return PromotionLink.fromJSON(jObject,source, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public final Object constructFromArray(JSONArray jArray, int index) {
		return parse(jArray, index);
	}
	
}
