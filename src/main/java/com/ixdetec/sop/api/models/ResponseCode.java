package com.ixdetec.sop.api.models;

/**
 * Envelope codes as the token handlers name them; the same values as ResultCode.
 */
public final class ResponseCode {
    public static final Integer SUCCESS = ResultCode.SUCCESS;
    public static final Integer TOKEN_INVALID = ResultCode.TOKEN_EXPIRED;

    private ResponseCode() {
    }
}
