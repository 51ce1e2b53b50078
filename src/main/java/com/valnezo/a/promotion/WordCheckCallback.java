package com.valnezo.a.promotion;

/**
 * Receives whether the checked word is in the whitelist.
 */
public interface WordCheckCallback {
    void onResult(boolean contains);
}
