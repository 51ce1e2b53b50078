package com.valnezo.sdk.image.keyboard;

/**
 * The soft keyboard of an input box showing and hiding.
 */
public interface KeyboardCallback {

    void onKeyboardShown();

    void onKeyboardHidden();
}
