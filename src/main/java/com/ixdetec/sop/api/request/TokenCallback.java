package com.ixdetec.sop.api.request;

/**
 * Receives the app's own access token, or the error.
 */
interface TokenCallback {

    void onSuccess(String accessToken);

    void onError(Throwable err);
}
