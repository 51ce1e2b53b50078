package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.baseframe.storage.AdSession;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.util.List;

/**
 * The later engine's name for the engine's stored settings: the same preference files and keys
 * as EmojiPrefs, which it hands on to.
 */
public class CacheManager {

    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
            EmojiPrefs.getInstance();
        }
        return instance;
    }

    private Context context() {
        return SdkManager.getInstance().getContext();
    }

    /**
     * The guids of the packages the keyboard shows, in their order.
     */
    @SuppressWarnings("unchecked")
    public List<String> getPackageOrder() {
        return (List<String>) AdSession.loadObject(context(), "showing_emoji_package", "showing_emoji_package_ids");
    }

    public void savePackageOrder(List<String> packageIds) {
        EmojiPrefs.saveShowingEmojiPackages(packageIds);
    }

    /**
     * The older order of the downloaded packages, a JSON array of guids.
     */
    public String getDownloadedPackageOrder() {
        return EmojiPrefs.getKeyOrderFile();
    }

    public List<String> getRemovedPackageIds() {
        return EmojiPrefs.getDeletedEmojiPackages();
    }

    @SuppressWarnings("unchecked")
    public List<EmojiPackage> getRecommendPackages() {
        return (List<EmojiPackage>) AdSession.loadObject(context(), "recommend_and_preload_category_file", "recommend_packages");
    }

    public void saveRecommendPackages(List<EmojiPackage> packages) {
        AdSession.saveObject(context(), "recommend_and_preload_category_file", "recommend_packages", packages);
    }

    /**
     * The time after which the recommended packages are queried again; with none stored, a time
     * already past.
     */
    public long getRecommendTimestamp() {
        return context().getSharedPreferences("recommend_and_preload_category_file", Context.MODE_PRIVATE)
                .getLong("recommend_and_preload_category_expiretime", System.currentTimeMillis() - 10000);
    }

    /**
     * Stores when the next query is due, from the validity the server gave.
     */
    public void saveRecommendTimestamp(long validity) {
        EmojiPrefs.setRecommendExpireTime(validity);
    }

    public void setAllDownloaded(boolean allDownloaded) {
        EmojiPrefs.setRecommendAllDown(allDownloaded);
    }

    public String getDownloadState(String packageId) {
        return EmojiPrefs.getPackageDownState(packageId);
    }

    public void setPackageState(String packageId, String state) {
        EmojiPrefs.setPackageDownState(packageId, state);
    }
}
