/*
 * Static accessors over SharedPreferences, mostly through AdSession, for the SDK version, gif data
 * per label, the new-emoji timestamp, package download states, recommended packages and their
 * expiry, and deleted or showing package id lists. appContext is assigned only in getInstance,
 * from SdkManager, so each static method that reads appContext needs getInstance to have run
 * first; the remaining methods fetch the context from SdkManager on every call.
 * checkAccountChanged ties the stored appId to the recommend expiry by resetting that expiry when
 * the id differs.
 */
package com.ixdetec.bqmmsdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixdetec.baseframe.storage.AdSession;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.util.List;

public final class EmojiPrefs {
    private static Context appContext;
    private static EmojiPrefs instance;

    /**
     * The context is captured once, when the singleton is first created; synchronized keeps two
     * threads from both creating it.
     */
    public static synchronized EmojiPrefs getInstance() {
        if (instance == null) {
            instance = new EmojiPrefs();
            appContext = SdkManager.getInstance().getContext();
        }
        return instance;
    }

    /**
     * Returns 0 when no version has been stored yet.
     */
    public static int getSdkVersion() {
        return appContext.
                getSharedPreferences("BQMMSDKVersion", Context.
                        MODE_PRIVATE).getInt("BQMMSDKVersion", 0);
    }

    public static void setSdkVersion(int sdkVersion) {
        SharedPreferences.Editor sdkPref = appContext.
                getSharedPreferences("BQMMSDKVersion", Context.
                        MODE_PRIVATE).edit();
        sdkPref.putInt("BQMMSDKVersion", sdkVersion);
        // commit writes synchronously and returns only after the value is stored.
        sdkPref.commit();
    }

    public static String getKeyOrderFile() {
        return AdSession.getPrefString(
                appContext, "key_order_file", "key_order");
    }

    /**
     * Every gif helper uses the preference file "bqmm_gif" plus the label, so each label has its
     * own file.
     */
    public static void clearGif(String gifLaber) {
        AdSession.clearPrefs(appContext, "bqmm_gif" + gifLaber);
    }

    public static void saveGif(String gifLabel, String keyword, Object value) {
        AdSession.saveObject(appContext,
                "bqmm_gif" + gifLabel,
                keyword, value);
    }

    public static Object getGif(String gifLabel, String keyword) {
        return AdSession.loadObject(appContext,
                "bqmm_gif" + gifLabel,
                keyword);
    }

    /**
     * The list is handed to AdSession.removePrefs for that label's gif file.
     */
    public static void saveGifList(String gifLabel, List<String> alreadyShowEmotions) {
        AdSession.
                removePrefs(appContext, "bqmm_gif"
                        + gifLabel, alreadyShowEmotions);
    }

    public static void saveNewEmojiTimestamp(String timeStamp) {
        AdSession.setPrefString(appContext,
                "newEmojiPrompt", "newEmojiCountTimestamp",
                timeStamp);
    }

    public static String getNewEmojiTimestamp() {
        return AdSession.getPrefStringOrDefault(appContext,
                "newEmojiPrompt", "newEmojiCountTimestamp", "");
    }

    public static void clearPackageDownState() {
        AdSession.clearPrefs(appContext, "package_downstate");
    }

    public static String getPackageDownState(String packageId) {
        return AdSession.getPrefString(appContext, "package_downstate", packageId);
    }

    public static void setPackageDownState(String packageId, String packageState) {
        AdSession.setPrefString(appContext, "package_downstate", packageId, packageState);
    }

    public static void recordRecommendPackage(String packageName) {
        // The package name is both key and value, so recording the same name twice leaves one
        // entry.
        AdSession.setPrefString(appContext, "recommend_package", packageName, packageName);
    }

    /**
     * Stored in the same recommend_package file as the recorded names, under its own key.
     */
    public static void setRecommendAllDown(boolean downloadSuccess) {
        SharedPreferences.Editor recommendPackagePreferences = appContext.
                getSharedPreferences("recommend_package", Context.MODE_PRIVATE).
                edit();
        recommendPackagePreferences.putBoolean("recommend_package_isalldown", downloadSuccess);
        recommendPackagePreferences.commit();
    }

    public static void setRecommendExpireTime(Long expireTime) {
        // A null argument leaves the stored expiry unchanged.
        if (expireTime != null) {
            final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;
            final long ONE_WEEK_TIME = 7 * 24 * 60 * 60 * 1000;
            long delta;
            // Values under one week are used as the delay, anything else falls back to one day:
            // 3,600,000 gives now plus one hour, 8 days in ms gives now plus one day, and 0 gives
            // now.
            if (expireTime < ONE_WEEK_TIME) {
                delta = expireTime;
            } else {
                delta = ONE_DAY_TIME;
            }
            Long expire_time = System.currentTimeMillis() + delta;
            AdSession.setPrefLong(SdkManager.getInstance().getContext(),
                    "recommend_and_preload_category_file",
                    "recommend_and_preload_category_expiretime",
                    expire_time);
        }
    }

    public static void clearKeywordEmojis() {
        AdSession.clearPrefs(SdkManager.getInstance().getContext(), "bqmm_keyword_emojis");
    }

    public static List<String> getDeletedEmojiPackages() {
        // Unchecked cast: whatever object is stored under this key is returned as a list of
        // strings.
        return (List<String>) AdSession.loadObject(SdkManager.getInstance().getContext(),
                "deleted_emoji_package",
                "deleted_emoji_package_ids");
    }

    public static void saveShowingEmojiPackages(List<String> emojiPackageIds) {
        AdSession.saveObject(SdkManager.getInstance().getContext(),
                "showing_emoji_package",
                "showing_emoji_package_ids", emojiPackageIds);
    }

    private static String getAccessToken() {
        return AdSession.
                getPrefStringOrDefault(SdkManager.getInstance().getContext(), "accessToken", "appId", "");
    }

    public Boolean checkAccountChanged(String appId) {
        Boolean flag = Boolean.FALSE;
        // An empty stored appId never counts as a change; appId must be non-null whenever a stored
        // id exists, because equals is called on it.
        if (!TextUtils.isEmpty(getAccessToken()) && !appId.equals(getAccessToken())) {
            // An argument of 0 stores the current time as the recommend expiry time.
            setRecommendExpireTime(0L);
            flag = Boolean.TRUE;
        }
        return flag;
    }
}
