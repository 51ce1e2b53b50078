/*
 * Builds a model of type T from one JSON object.
 */
package com.valnezo.app.json.parse;

import org.json.JSONObject;

public interface ModelFactory<T> {
    T create(JSONObject json);
}
