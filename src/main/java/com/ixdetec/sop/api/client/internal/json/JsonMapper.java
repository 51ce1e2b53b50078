package com.ixdetec.sop.api.client.internal.json;

import com.google.gson.Gson;

/**
 * Turns request forms into the JSON bodies the API client sends.
 */
public class JsonMapper {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
