package com.ixdetec.sop.api.client.internal.json;

import com.ixdetec.sop.api.models.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the open API's envelope: "code" (or "error_code"), "message", "expires_in" and
 * "next_update_time"; the whole text stays in the body for the callers that read "data" or
 * "data_list" themselves.
 */
public class ResponseParser {

    /**
     * Returns null for an empty answer; throws JSONException when it is not a JSON object.
     */
    public static ApiResponse parse(String json) throws JSONException {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        return fill(new ApiResponse(), json);
    }

    public static <R extends ApiResponse> R fill(R response, String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (!root.isNull("code")) {
            response.setCode(root.getInt("code"));
        } else if (!root.isNull("error_code")) {
            response.setCode(root.getInt("error_code"));
        }
        if (!root.isNull("message")) {
            response.setMessage(root.getString("message"));
        }
        if (!root.isNull("expires_in")) {
            response.setExpiresIn(root.getLong("expires_in"));
        }
        if (!root.isNull("next_update_time")) {
            response.setNextUpdateTime(root.getLong("next_update_time"));
        }
        response.setBody(json);
        return response;
    }
}
