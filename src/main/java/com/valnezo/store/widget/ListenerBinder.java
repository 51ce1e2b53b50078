/*
 * Static helpers that store an InputHelper in a keyboard's overlayHelper field or in an edit
 * view's spanHelper field.
 */
package com.valnezo.store.widget;

import com.valnezo.store.overlay.InputHelper;

public class ListenerBinder {

    public static void bindKeyboardListener(DTStoreKeyboard keyboard, InputHelper helper) {
        keyboard.overlayHelper = helper;
    }

    public static void bindEditViewListener(DTStoreEditView editView, InputHelper helper) {
        editView.spanHelper = helper;
    }
}
