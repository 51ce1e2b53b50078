package com.ixdetec.sop.api.client;

import com.ixdetec.sop.api.models.ApiResponse;

/**
 * Receives the envelope of a request sent through the token handlers, or the failure.
 */
public interface ResponseCallback<T> {

    void onResponse(ApiResponse<T> response);

    void onFailure(Throwable throwable);
}
