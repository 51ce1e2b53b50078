package com.ixdetec.sop.api.models;

/**
 * Outcome of a call of the signed service client.
 */
public enum ResponseStatus {
    SUCCESS(0), ERROR(-1);

    private final int code;

    ResponseStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
