package com.valnezo.api;

/**
 * Receives the open id passed out through deliverToken.
 */
public interface TokenCallback {
    void onToken(String token);
}
