package com.valnezo.sdk.visible.config;

/**
 * The label colours used until the host sets its own.
 */
public class DefaultKeyboardConfig implements LabelStyle {

    @Override
    public int getBackgroundColor() {
        return 0xffcbcbcb;
    }

    @Override
    public int getTextColor() {
        return 0xffffffff;
    }

    @Override
    public int getSecondaryTextColor() {
        return 0xffff0066;
    }
}
