/*
 * Builds a PackageCheck from the object under a given key, copying newEmojiCount and
 * newEmojiCountTimestamp when present.
 */
package com.valnezo.store.api.parser;

import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.store.api.model.PackageCheck;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewPackageCheckParser extends ApiResponse<PackageCheck> {

	private static PackageCheck parse(JSONObject jObject, String key) {
		try {
			// A missing or non-object key throws here and yields null; so does a count that cannot
			// be read as an int.
			JSONObject jChildObject = jObject.getJSONObject(key);
			
			PackageCheck packageCheck = new PackageCheck();
			// Each setter runs only for a present, non-null key, so an empty object yields a
			// PackageCheck with neither value set.
			if(jChildObject.has("newEmojiCount") && !jChildObject.isNull("newEmojiCount")){
				packageCheck.setNewEmojiCount(jChildObject.getInt("newEmojiCount"));
			}
			if(jChildObject.has("newEmojiCountTimestamp") && !jChildObject.isNull("newEmojiCountTimestamp")){
				packageCheck.setNewEmojiCountTimestamp(jChildObject.getString("newEmojiCountTimestamp"));
			}
			return packageCheck;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public final Object constructFromObject(JSONObject jObject, String key) {
		return parse(jObject, key);
	}
}
