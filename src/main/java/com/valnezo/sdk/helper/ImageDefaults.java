package com.valnezo.sdk.helper;

import com.ixdetec.bqmmsdk.ui.TitleBarLayout;

/**
 * Drawables of the host found by name (dt_loading, dt_load_failure, dt_back, dt_video_progress):
 * placeholder and error images, back icon, page loading logo and video progress bar.
 */
public final class ImageDefaults {

    private static ImageDefaults instance;

    public final int placeholderResId;
    public final int errorResId;
    public final int backIconRes;
    public final int titleLogoResId;
    public final int videoControllerConfig;

    private ImageDefaults(TitleBarLayout resources) {
        placeholderResId = resources.loadingRes;
        errorResId = resources.loadFailureRes;
        backIconRes = resources.backRes;
        titleLogoResId = resources.loadingRes;
        videoControllerConfig = resources.videoProgressRes;
    }

    /**
     * TitleBarLayout.initialize must have run, which SDK set-up does.
     */
    public static synchronized ImageDefaults getInstance() {
        if (instance == null) {
            instance = new ImageDefaults(TitleBarLayout.getInstance());
        }
        return instance;
    }

    public static ImageDefaults get() {
        return getInstance();
    }
}
