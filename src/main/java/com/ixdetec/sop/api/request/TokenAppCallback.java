package com.ixdetec.sop.api.request;

/**
 * Receives a third-party access token with the app id it was granted for, or the error.
 */
interface TokenAppCallback {

    void onSuccess(String accessToken, String appId);

    void onError(Throwable err);
}
