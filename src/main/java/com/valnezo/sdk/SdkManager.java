package com.valnezo.sdk;

import android.content.Context;

import com.valnezo.sdk.callback.ImageCallback;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.sdk.visible.config.TitleBarConfigProvider;

/**
 * Set-up of the GIF SDK from the store facade: both generations get the app credentials, and
 * the picked GIFs of both reach the one image listener.
 */
public final class SdkManager {

    private SdkManager() {
    }

    public static void init(Context context, String appId, String appSecret) {
        DensityUtils.init(context, appId, appSecret);
        SdkCore.init(context, appId, appSecret);
    }

    /**
     * The first generation's worker takes the listener once the user is known, as it needs the user
     * to start.
     */
    public static void setImageListener(ImageCallback listener) {
        SdkCore.imageListener = listener;
        if (SdkCore.instance.getUser() != null) {
            DensityUtils.registerListener(listener);
        }
    }

    /**
     * The title bars of both generations' pages take this style.
     */
    public static void setTitleBarConfigProvider(TitleBarConfigProvider provider) {
        SdkCore.titleBarConfig = provider;
        DensityUtils.setImageLoader(provider);
    }

    /**
     * Null keeps the current provider.
     */
    public static void setGifKeyboardConfigProvider(DTGifKeyboardConfigProvider provider) {
        if (provider != null) {
            SdkCore.gifKeyboardConfigProvider = provider;
        }
    }

    public static void release() {
        SdkCore.instance.clearState();
        DensityUtils.release();
    }
}
