package com.valnezo.sdk2;

/**
 * Told when a config or prefetch load has finished, or why it failed.
 */
public interface ConfigCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
