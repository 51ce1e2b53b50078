package com.valnezo.sdk.visible.config;

/**
 * Title bar style given by the host.
 */
public interface TitleBarConfigProvider extends TitleBarConfig {

    int getTitleTextColor();

    @Override
    default int getTextColor() {
        return getTitleTextColor();
    }
}
