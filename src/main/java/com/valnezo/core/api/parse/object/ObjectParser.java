/*
 * Wraps the JSON object under the response key in a new ItemList, returning null when the key is
 * missing, its value is not an object, or the ItemList constructor throws.
 */
package com.valnezo.core.api.parse.object;

import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.sdk.image.ItemList;

import org.json.JSONObject;

/**
 * Direct parser of a nested JSON object into an ItemList
 */
public final class ObjectParser extends ApiResponse<ItemList> {

    private static ItemList parseObject(JSONObject response, String name) {
        try {
            return new ItemList(response.getJSONObject(name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final ItemList constructFromObject(JSONObject response, String responseKey) {
        return parseObject(response, responseKey);
    }
}
