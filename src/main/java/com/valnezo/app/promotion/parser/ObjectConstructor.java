package com.valnezo.app.promotion.parser;

import org.json.JSONObject;

/**
 * Builds a model from the object stored under key.
 */
public interface ObjectConstructor<T> {
    T constructFromObject(JSONObject json, String key);
}
