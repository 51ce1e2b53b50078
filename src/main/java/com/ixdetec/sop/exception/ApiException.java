package com.ixdetec.sop.exception;

/**
 * A request to the open API that ended without a usable answer.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }
}
