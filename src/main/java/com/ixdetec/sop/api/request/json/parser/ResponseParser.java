package com.ixdetec.sop.api.request.json.parser;

import com.ixdetec.sop.api.models.ApiResponse2;

import org.json.JSONException;

/**
 * Envelope parser of the request client; the same reading as the API client's parser.
 */
public class ResponseParser {

    public static ApiResponse2 parse(String json) throws JSONException {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        return com.ixdetec.sop.api.client.internal.json.ResponseParser.fill(new ApiResponse2(), json);
    }
}
