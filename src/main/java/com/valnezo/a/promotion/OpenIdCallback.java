package com.valnezo.a.promotion;

/**
 * Receives the open id once authentication has run; null when it failed.
 */
public interface OpenIdCallback {
    void onOpenId(String openId);
}
