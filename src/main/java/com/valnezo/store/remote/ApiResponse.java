/*
 * Wraps a JSON response body: the base constructor reads the shared error_code, message and
 * expires_in fields, then subclasses read getJson() to fill data. Callbacks later use errorCode
 * and data to choose between success and failure.
 */
package com.valnezo.store.remote;

import org.json.JSONObject;

public abstract class ApiResponse<T> {

    public final int getErrorCode() {
		return errorCode;
	}

	public final String getMessage() {
		return message;
	}

	public final long getExpiresIn() {
		return expiresIn;
	}

    /**
     * Stays -1 when the body is unparseable or has no usable error_code, and DataCallback treats
     * that as an error.
     */
    private int errorCode = -1;

    private String message;
	private final JSONObject json;
    private long expiresIn;
	T data;

    ApiResponse(String responseBody) {
        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        this.json = json;

        // An unparseable body leaves json null, errorCode -1, message null, expiresIn 0 and data
        // null.
        if (json == null) {
            return;
        }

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
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
	}

	final JSONObject getJson() {
		return json;
	}
	public final T getData() {
		return data;
	}
}
