package com.ixdetec.sop.api.models;

/**
 * Values of the envelope's "code" field.
 */
public final class ResultCode {
    public static final Integer SUCCESS = 0;
    public static final Integer TOKEN_EXPIRED = 1005;

    private ResultCode() {
    }
}
