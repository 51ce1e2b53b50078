package com.valnezo.sdk.ui.theme;

/**
 * Colours of the caption shown on a GIF: border/background, title and subtitle.
 */
public interface ColorScheme {

    int getPrimaryColor();

    int getTextColor();

    int getAccentColor();
}
