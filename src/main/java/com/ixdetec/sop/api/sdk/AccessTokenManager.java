/*
 * Holds one access token with an expiry time and reports it as absent once it has expired or been
 * invalidated.
 */
package com.ixdetec.sop.api.sdk;

public final class AccessTokenManager {

    final ApiClient client;

    private String accessToken;

    private long expiresAt;

    public AccessTokenManager(ApiClient client) {
        this.client = client;
    }

    public final void setAccessToken(String accessToken, int expiresIn) {
        this.accessToken = accessToken;
        // Expiry is set 60000 ms early: now 1,000,000 and expiresIn 7,200,000 give expiresAt
        // 8,140,000.
        this.expiresAt = System.currentTimeMillis() + expiresIn - 60000;
    }

    public final String getAccessToken() {
        if (expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return accessToken;
    }

    public final void invalidate() {
        accessToken = null;
    }

}
