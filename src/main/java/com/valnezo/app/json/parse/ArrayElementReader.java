/*
 * Reads the element at index i of a JSON array as T.
 */
package com.valnezo.app.json.parse;

import org.json.JSONArray;

public interface ArrayElementReader<T> {
    T read(JSONArray array, int i);
}
