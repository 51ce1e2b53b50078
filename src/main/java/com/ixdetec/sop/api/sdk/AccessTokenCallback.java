/*
 * Receives the outcome of a token lookup: either a token or an error.
 */
package com.ixdetec.sop.api.sdk;

public interface AccessTokenCallback {

    void onAccessToken(String accessToken);

    void onError(Throwable throwable);

}
