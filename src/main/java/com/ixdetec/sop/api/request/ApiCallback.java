package com.ixdetec.sop.api.request;

import com.ixdetec.sop.api.models.ApiResponse2;

/**
 * Receives the envelope of a signed request, or the error that ended it.
 */
public interface ApiCallback {

    void onSuccess(ApiResponse2 response);

    void onError(Throwable err);
}
