/*
 * Wraps SharedPreferences-style storage through PreferenceUtils to keep SDK state across runs.
 * That state covers the SDK version, GIF caches, package download and deletion state, recommended
 * packages, and the keyword-to-emoji suggestion lists. Each setting lives under a fixed file name
 * and key pair, so a setter and its getter must use the same pair to match. Expiry setters store
 * an absolute deadline, and getters fall back to a time in the past. cacheEmojiKeywordJson parses
 * a server JSON map into Emoji lists, prefers locally downloaded emojis, and stores one list per
 * lowercased query.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.baseframe.utils.PreferenceUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.DownloadManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkCacheManager {

    /**
     * Set only once, when the singleton is first built. Methods below that use it depend on
     * getInstance having run after BQMM has its application context.
     */
    private static Context appContext;
    private static SdkCacheManager instance = null;

    /**
     * Synchronized so two threads cannot both see a null instance and each build one.
     */
    public synchronized static SdkCacheManager getInstance() {
        if (instance == null) {
            instance = new SdkCacheManager();
            appContext = BQMM.getInstance().getApplicationContext();
            return instance;
        }
        return instance;
    }

    public int getSdkVersion() {
        return PreferenceUtils.getInt(appContext, "BQMMSDKVersion", "BQMMSDKVersion");
    }

    public void setSdkVersion(int version) {
        PreferenceUtils.putInt(appContext, "BQMMSDKVersion", "BQMMSDKVersion", version);
    }

    public String getKeyOrder() {
        return PreferenceUtils.getString(appContext, "key_order_file", "key_order");
    }

    //移除Gif缓存
    public void removeGifCache(String gifName) {
        // Each GIF gets its own preference file, named "bqmm_gif" plus the GIF name. Clearing that
        // file drops every key saved for that GIF.
        PreferenceUtils.clear(appContext, "bqmm_gif" + gifName);
    }

    //缓存Gif
    public void saveGifCache(String gifName, String key, Object value) {
        PreferenceUtils.putObject(appContext, "bqmm_gif" + gifName, key, value);
    }

    //获取Gif缓存
    public Object getGifCache(String gifName, String key) {
        return PreferenceUtils.getObject(appContext, "bqmm_gif" + gifName, key);
    }

    public void setNewEmojiTimestamp(String timestamp) {
        PreferenceUtils.putString(appContext, "newEmojiPrompt", "newEmojiCountTimestamp", timestamp);
    }

    public String getNewEmojiTimestamp() {
        return PreferenceUtils.getString(appContext, "newEmojiPrompt", "newEmojiCountTimestamp", "");
    }

    //清除表情包的下载状态
    public void clearPackageDownState() {
        PreferenceUtils.clear(appContext, "package_downstate");
    }

    //获取表情包下载状态标记
    public String getPackageDownState(String packageId) {
        return PreferenceUtils.getString(appContext, "package_downstate", packageId);
    }

    //设置表情包下载状态标记
    public void setPackageDownState(String packageId, String state) {
        PreferenceUtils.putString(appContext, "package_downstate", packageId, state);
    }

    //添加推荐表情包
    public void addRecommendPackage(String packageId) {
        // The package id is used as both key and value, so adding the same id twice leaves one
        // entry.
        PreferenceUtils.putString(appContext, "recommend_package", packageId, packageId);
    }

    //设置推荐的表情包是否已下载完成的标记
    public void setRecommendPackageAllDown(boolean allDown) {
        PreferenceUtils.putBoolean(appContext, "recommend_package", "recommend_package_isalldown", allDown);
    }

    public void setRecommendPackages(List<EmojiPackage> packages) {
        PreferenceUtils.putObject(BQMM.getInstance().getApplicationContext(), "recommend_and_preload_category_file", "recommend_packages", packages);
    }

    public List<EmojiPackage> getRecommendPackages() {
        return (List<EmojiPackage>) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                "recommend_and_preload_category_file", "recommend_packages");
    }

    /**
     * The value is a duration in milliseconds, stored as now plus that duration. For example,
     * 3600000 is stored as now+3600000, while 604800000 or more is stored as now+86400000. Passing
     * null leaves the stored deadline unchanged.
     */
    public void setRecommendPackagesExpireTime(Long expireTime) {
        if (expireTime != null) {
            //有效期不小于7天时按1天计
            long exptime = expireTime < 604800000 ? expireTime : 86400000;
            PreferenceUtils.putLong(BQMM.getInstance().getApplicationContext(), "recommend_and_preload_category_file", "recommend_and_preload_category_expiretime", System.currentTimeMillis() + exptime);
        }
    }

    /**
     * When no deadline is stored, this returns a time ten seconds in the past. A comparison
     * against the current time then treats the cache as already expired.
     */
    public Long getRecommendPackagesExpireTime() {
        return PreferenceUtils.getLong(BQMM.getInstance().getApplicationContext(),
                "recommend_and_preload_category_file", "recommend_and_preload_category_expiretime", System.currentTimeMillis() - 10000);
    }

    /**
     * Same capping rule as the recommended-package deadline, but kept in the keyword file.
     */
    public void setEmojiKeywordExpireTime(Long expireTime) {
        if (expireTime != null) {
            //有效期不小于7天时按1天计
            long exptime = expireTime < 604800000 ? expireTime : 86400000;
            PreferenceUtils.putLong(BQMM.getInstance().getApplicationContext(),
                    "emoji_keyword_file", "emoji_keyword_expiretime", System.currentTimeMillis() + exptime);
        }
    }

    /**
     * When unset, this falls back to a past time, so the keyword cache counts as expired.
     */
    public Long getEmojiKeywordExpireTime() {
        return PreferenceUtils.getLong(BQMM.getInstance().getApplicationContext(),
                "emoji_keyword_file", "emoji_keyword_expiretime", System.currentTimeMillis() - 10000);
    }

    public String getEmojiKeywordLastLoadTime() {
        return PreferenceUtils.getString(BQMM.getInstance().getApplicationContext(), "emoji_keyword_file", "bqmm_last_load_time");
    }

    public void setEmojiKeywordLastLoadTime(String lastTime) {
        PreferenceUtils.putString(BQMM.getInstance().getApplicationContext(),
                "emoji_keyword_file", "bqmm_last_load_time", lastTime);
    }

    //缓存表情关键字联想列表
    public void cacheEmojiKeywordJson(String jsonStr, String baseUrl) throws JSONException {
        JSONObject object = new JSONObject(jsonStr);
        Iterator iterator = object.keys();
        List<Emoji> emojiList;
        while (iterator.hasNext()) {
            String query = (String) iterator.next();
            // A fresh list is built for each query, so results from one key never carry into the
            // next.
            emojiList = new ArrayList<Emoji>();
            try {
                JSONArray jsonEmojis = object.getJSONArray(query);
                for (int i = 0; i < jsonEmojis.length(); i++) {
                    JSONArray jsonEmoji = jsonEmojis.getJSONArray(i);
                    Emoji emoji = new Emoji();
                    // Fields are read by position. Index 1 comes before index 3, so the package id
                    // is already set when the image URL is built. For example, baseUrl B, package
                    // p1 and file a.png give B + "p1/mainicon/a.png". Entries shorter than four
                    // items leave the missing fields unset.
                    for (int j = 0; j < jsonEmoji.length(); j++) {
                        switch (j) {
                            case 0:
                                emoji.setGuid(jsonEmoji.getString(j));
                                break;
                            case 1:
                                emoji.setPackageId(jsonEmoji.getString(j));
                                break;
                            case 2:
                                emoji.setEmoCode(jsonEmoji.getString(j));
                                break;
                            case 3:
                                emoji.setMainImage(baseUrl + emoji.getPackageId() + "/mainicon/" + jsonEmoji.getString(j));
                                break;
                        }
                    }

                    // An emoji found locally by guid is used instead of the parsed one, keeping
                    // its own stored fields. Otherwise the parsed emoji is tagged with the query
                    // text as its emo text and marked non-emoji and default.
                    List<Emoji> downedEmojis = DownloadManager.getInstance().getEmojisByGuid(emoji.getGuid());
                    if (downedEmojis != null && downedEmojis.size() > 0) {
                        emojiList.add(downedEmojis.get(0));
                    } else {
                        emoji.setEmoText(query);
                        emoji.setIsEmoji(false);
                        emoji.setIsDefaultEmoji("1");
                        emojiList.add(emoji);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            saveEmojiKeywordList(query, emojiList);
        }
    }

    /**
     * Queries are lowercased both here and in getEmojiKeywordList, so lookups ignore case.
     */
    public void saveEmojiKeywordList(String query, List<Emoji> emojiList) {
        PreferenceUtils.putObject(BQMM.getInstance().getApplicationContext(),
                "emoji_keyword_file", query.toLowerCase(), emojiList);
    }

    public List<Emoji> getEmojiKeywordList(String query) {
        return (List<Emoji>) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                "emoji_keyword_file", query.toLowerCase());
    }

    public void clearKeywordEmojis() {
        PreferenceUtils.clear(BQMM.getInstance().getApplicationContext(), "bqmm_keyword_emojis");
    }

    //添加已删除的表情包id
    public void addDeletedEmojiPackage(String packageId) {
        List<String> packageIds = new ArrayList<>();
        if (getDeletedEmojiPackageIds() != null) {
            packageIds = getDeletedEmojiPackageIds();
        }
        packageIds.add(packageId);
        PreferenceUtils.putObject(BQMM.getInstance().getApplicationContext(), "deleted_emoji_package", "deleted_emoji_package_ids", packageIds);
    }

    //获取所有已删除的表情包id列表
    public List<String> getDeletedEmojiPackageIds() {
        return (List<String>) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(), "deleted_emoji_package", "deleted_emoji_package_ids");
    }

    public List<String> getShowingEmojiPackageIds() {
        return (List<String>) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(), "showing_emoji_package", "showing_emoji_package_ids");
    }

    public void setShowingEmojiPackageIds(List<String> packageIds) {
        PreferenceUtils.putObject(BQMM.getInstance().getApplicationContext(), "showing_emoji_package", "showing_emoji_package_ids", packageIds);
    }

    /**
     * Records the current time in milliseconds in the recommend and preload file. No method in
     * this class reads it back.
     */
    public void saveReloadEmojiTime() {
        PreferenceUtils.putLong(BQMM.getInstance().getApplicationContext(),
                "recommend_and_preload_category_file",
                "get_reload_emoji_time", System.currentTimeMillis());
    }

}
