package com.valnezo.app.base;

import org.json.JSONObject;

/**
 * A model that writes itself back as the JSON it was read from.
 */
public interface JsonConvertible {
    JSONObject toJson();
}
