/*
 * Reads one named field of a JSONObject; STRING_FIELD gives null for an absent or JSON-null key,
 * else optString's text.
 */
package com.valnezo.app.json.parse;

import org.json.JSONObject;

public interface FieldReader<T> {
    FieldReader<String> STRING_FIELD = new FieldReader<String>() {
        @Override
        public String read(JSONObject o, String name) {
            return (o.has(name) && !o.isNull(name)) ? o.optString(name) : null;
        }
    };

    T read(JSONObject o, String name);
}
