package com.valnezo.sdk.visible.config;

/**
 * Colours of the promotion label on a GIF: background, first and second text.
 */
public interface LabelStyle {

    int getBackgroundColor();

    int getTextColor();

    int getSecondaryTextColor();
}
