package com.ixdetec.sop.api.client;

import com.ixdetec.sop.api.models.ApiResponse;

/**
 * Receives the envelope of a signed request once the server answered, or the error.
 */
public interface ResultCallback {

    void onSuccess(ApiResponse response);

    void onError(Throwable throwable);
}
