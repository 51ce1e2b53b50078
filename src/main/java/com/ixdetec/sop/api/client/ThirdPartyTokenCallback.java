package com.ixdetec.sop.api.client;

/**
 * Receives a third-party access token with the app id it was granted for, or the error.
 */
public interface ThirdPartyTokenCallback {

    void onTokenReceived(String token, String appId);

    void onError(Throwable throwable);
}
