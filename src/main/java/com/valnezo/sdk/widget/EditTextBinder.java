/*
 * Static setters that let code in other packages assign KeyboardAwareEditText's package-private
 * popup controller and keyboard callback, which that view uses on draw, detach and layout changes.
 */
package com.valnezo.sdk.widget;

import com.valnezo.sdk.image.keyboard.KeyboardCallback;
import com.valnezo.sdk.popup.InputAssociationPopup;

/**
 * 设置KeyboardAwareEditText包内可见字段的辅助类。
 */
public class EditTextBinder {
    public static void setController(KeyboardAwareEditText keyboardAwareEditText, InputAssociationPopup popup) {
        keyboardAwareEditText.controller = popup;
    }

    public static void setCallback(KeyboardAwareEditText keyboardAwareEditText, KeyboardCallback callback) {
        keyboardAwareEditText.callback = callback;
    }
}
