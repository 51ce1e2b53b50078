package com.ixdetec.sop.api.request;

import com.ixdetec.sop.api.models.ApiResponse;

/**
 * Receives the answer of a request service with its data read into T, or the error.
 */
public interface ResponseCallback<T> {

    void onSuccess(ApiResponse<T> response);

    void onError(Throwable e);
}
