/*
 * Parses the data member into data with the given parser; a missing or JSON-null member, or a
 * parser exception, leaves data null.
 */
package com.valnezo.store.remote;

import com.valnezo.sdk.cache.ModelParser;

import org.json.JSONObject;

public final class ObjectResponse<T> extends ApiResponse<T> {
    public ObjectResponse(String responseBody, ModelParser<T> parser) {
        super(responseBody);
        JSONObject json = getJson();
        if (null == json) {
            return;
        }
        if (json.has("data") && !json.isNull("data")) {
            try {
            	data = parser.constructFromObject(json, "data");
            } catch (Exception e) {
				e.printStackTrace();
            }
        }
    }
}
