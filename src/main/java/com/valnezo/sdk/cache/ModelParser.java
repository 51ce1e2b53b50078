package com.valnezo.sdk.cache;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds one model from an element of a JSON array or from a keyed value of a JSON object.
 */
public interface ModelParser<T> {

    T constructFromArray(JSONArray array, int index);

    T constructFromObject(JSONObject object, String key);
}
