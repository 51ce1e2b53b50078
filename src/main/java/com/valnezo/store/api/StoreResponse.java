/*
 * Parses the common envelope of a store reply (error code, message and expiry) and keeps the
 * parsed JSONObject so subclasses can fill in data.
 */
package com.valnezo.store.api;

import org.json.JSONObject;

public abstract class StoreResponse<T> {

    /**
     * Package-private so subclasses can assign it; it stays null unless a subclass does.
     */
    T data;

    /**
     * Stays -1 when the body is unparseable or has no non-null error_code.
     */
    private int errorCode = -1;

    private String message;

    /**
     * Defaults to 0 when expires_in is absent, and becomes -1 only when it is present but cannot
     * be read as a number.
     */
    private long expiresIn;

    private final JSONObject json;

    StoreResponse(String jsonString) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.json = json;

        if (json != null) {
            try {
                if (json.has("error_code") && !json.isNull("error_code")) {
                    errorCode = json.optInt("error_code", -1);
                }
                if (json.has("message") && !json.isNull("message")) {
                    message = json.optString("message", null);
                }

                if (json.has("expires_in") && !json.isNull("expires_in")) {
                    expiresIn = json.optLong("expires_in", -1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    JSONObject getJson() {
        return json;
    }

    public T getData() {
        return data;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

}
