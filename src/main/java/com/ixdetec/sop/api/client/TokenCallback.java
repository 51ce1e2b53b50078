package com.ixdetec.sop.api.client;

/**
 * Receives the app's own access token, or the error that kept it from being granted.
 */
public interface TokenCallback {

    void onTokenReceived(String token);

    void onError(Throwable throwable);
}
