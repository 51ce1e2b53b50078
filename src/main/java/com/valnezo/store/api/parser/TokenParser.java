/*
 * Builds a ResourceHelper from the access_token and expires_in fields of the object under a key.
 */
package com.valnezo.store.api.parser;

import android.text.TextUtils;

import com.valnezo.sdk.cache.ApiResponse;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import org.json.JSONObject;

public final class TokenParser extends ApiResponse<ResourceHelper> {
	
	@Override
	public final Object constructFromObject(JSONObject jObject, String key) {
		JSONObject jTokenObject;
		if ((jTokenObject = jObject.optJSONObject(key)) != null) {
			String sToken = null;
			
			if (jTokenObject.has("access_token") && !jTokenObject.isNull("access_token")) {
				sToken = jTokenObject.optString("access_token", null);
			}
			long lExpiresInSec = jTokenObject.optLong("expires_in", -1L);
			
			// Both values must be valid: an absent expires_in defaults to -1 and fails, while 0
			// passes; for example {"access_token":"abc","expires_in":7200} gives a ResourceHelper,
			// but an empty token gives null.
			if (!TextUtils.isEmpty(sToken) && lExpiresInSec >= 0L) {
				return new ResourceHelper(sToken, lExpiresInSec);
			}
		}
		
		return null;
	}

}
