package com.ixdetec.sop.api.client.json.parser;

import com.ixdetec.sop.api.models.ApiResponse;

import org.json.JSONException;

/**
 * Envelope parser of the token handlers; the same reading as the client's internal parser.
 */
public class ResponseParser {

    public static ApiResponse parse(String json) throws JSONException {
        return com.ixdetec.sop.api.client.internal.json.ResponseParser.parse(json);
    }
}
