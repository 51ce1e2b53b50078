package com.ixdetec.sop.api.models;

/**
 * Receives the outcome of a package service request.
 */
public interface IracMessageListener<T> {

    void onSuccess(TracObjectResponse<T> response);

    void onFailure(Object error);
}
