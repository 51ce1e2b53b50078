package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.baseframe.storage.AdSession;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.manager.SdkManager;

/**
 * The app id the server handed out with a third-party token, and the version of the emoji cache's
 * layout, in the engine's preference files.
 */
public class SdkPreferences {

    private static SdkPreferences instance;

    public static synchronized SdkPreferences getInstance() {
        if (instance == null) {
            instance = new SdkPreferences();
            EmojiPrefs.getInstance();
        }
        return instance;
    }

    public String getAppId() {
        return AdSession.getPrefStringOrDefault(SdkManager.getInstance().getContext(), "accessToken", "appId", "");
    }

    public void setAppId(String appId) {
        AdSession.setPrefString(SdkManager.getInstance().getContext(), "accessToken", "appId", appId);
    }

    public int getCacheVersion() {
        return EmojiPrefs.getSdkVersion();
    }

    public void setCacheVersion(int version) {
        EmojiPrefs.setSdkVersion(version);
    }
}
