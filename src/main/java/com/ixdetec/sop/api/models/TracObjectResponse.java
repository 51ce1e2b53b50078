package com.ixdetec.sop.api.models;

/**
 * The envelope as the package service hands it to an IracMessageListener.
 */
public class TracObjectResponse<T> extends ApiResponse<T> {
    private static final long serialVersionUID = 1L;

    public T getResult() {
        return getData();
    }
}
