package com.valnezo.sdk.callback;

/**
 * Failure half shared by the result callbacks.
 */
public interface BaseCallback {
    void onLoadFailed(int errorCode, String reason);
}
