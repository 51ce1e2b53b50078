package com.ixdetec.sop.api.sdk;

import com.ixdetec.sop.api.models.ApiResponseObject;

/**
 * Receives the outcome of a service call: error code 0 with the data, or another code with the
 * error text; onError when the call itself failed.
 */
public interface ApiCallback<T> {

    void onResponse(ApiResponseObject<T> response);

    void onError(Throwable throwable);
}
