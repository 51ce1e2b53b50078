package com.ixdetec.bqmmsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetec.baseframe.utils.PreferenceUtils;
import com.ixdetec.bqmmsdk.sdk.BQMM;

import org.json.JSONException;

/**
 * The facade's stored settings: the app id last initialised with, the keyword index times and
 * the keyword index itself, kept by SdkCacheManager.
 */
public class SdkSettings {

    private static SdkSettings instance;

    public synchronized static SdkSettings getInstance() {
        if (instance == null) {
            instance = new SdkSettings();
        }
        return instance;
    }

    private Context context() {
        return BQMM.getInstance().getApplicationContext();
    }

    /**
     * True when another app id was stored before; the given one is stored for the next start.
     */
    public boolean isAppIdChanged(String appId) {
        String stored = PreferenceUtils.getString(context(), "accessToken", "appId", "");
        PreferenceUtils.putString(context(), "accessToken", "appId", appId);
        return !TextUtils.isEmpty(stored) && !stored.equals(appId);
    }

    /**
     * Downloads that were running when the process ended are marked as not running.
     */
    public void loadSettings() {
        SdkCacheManager.getInstance().clearPackageDownState();
    }

    public void onSdkInitialized() {
        SdkCacheManager.getInstance().clearKeywordEmojis();
        SdkCacheManager.getInstance().setSdkVersion(2);
    }

    public long getKeywordNextUpdateTime() {
        return PreferenceUtils.getLong(context(), "emoji_keyword_file", "emoji_keyword_expiretime", 0);
    }

    public void setKeywordNextUpdateTime(long time) {
        PreferenceUtils.putLong(context(), "emoji_keyword_file", "emoji_keyword_expiretime", time);
    }

    public String getKeywordUpdateTime() {
        return SdkCacheManager.getInstance().getEmojiKeywordLastLoadTime();
    }

    public void setKeywordUpdateTime(String time) {
        SdkCacheManager.getInstance().setEmojiKeywordLastLoadTime(time);
    }

    public void saveKeywords(String dataList, String baseUrl) throws JSONException {
        SdkCacheManager.getInstance().cacheEmojiKeywordJson(dataList, baseUrl);
    }
}
