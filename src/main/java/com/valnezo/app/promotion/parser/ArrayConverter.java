/*
 * Turns a whole JSON array into a typed array of models.
 */
package com.valnezo.app.promotion.parser;

import org.json.JSONArray;

public interface ArrayConverter<T> {
    T[] convert(JSONArray array);
}
