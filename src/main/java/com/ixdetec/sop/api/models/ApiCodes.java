package com.ixdetec.sop.api.models;

/**
 * Envelope codes as the request client names them; the same values as ResultCode.
 */
public final class ApiCodes {
    public static final Integer SUCCESS = ResultCode.SUCCESS;
    public static final Integer TOKEN_EXPIRED = ResultCode.TOKEN_EXPIRED;

    private ApiCodes() {
    }
}
