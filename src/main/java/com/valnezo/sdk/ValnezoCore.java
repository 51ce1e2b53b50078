/*
 * Static entry points that pass each request to SdkCore.instance. Its accessors create the client
 * on first use and throw IllegalStateException before SdkCore.init. requestGifs chooses between
 * trending, a white-list-gated search and a plain search. sendGifEvent hands the picked GIF to the
 * image listener and logs it under one session id. Ad events go to the client in the "ad" category
 * and other events in the "count" category.
 */
package com.valnezo.sdk;

import android.text.TextUtils;

import com.valnezo.a.promotion.GifListCallback2;
import com.valnezo.a.promotion.KeywordCallback;
import com.valnezo.a.promotion.OpenIdCallback;
import com.valnezo.a.promotion.PromotionClient;
import com.valnezo.a.promotion.ResultCallback;
import com.valnezo.a.promotion.WordCheckCallback;
import com.valnezo.sdk.callback.ImageCallback;
import com.valnezo.sdk.callback.StringsCallback;
import com.valnezo.sdk.codec.Codec;
import com.valnezo.sdk.factory.ImageFactory;
import com.valnezo.sdk.image.ActivityScope;
import com.valnezo.sdk.model.codec.EncodedText;
import com.valnezo.sdk.task.AppTask;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.sdk.visible.config.TitleBarConfig;
import com.valnezo.sdk2.UserInfo;
import com.valnezo.sdk2.promotion.model.api.GifInfo;
import com.valnezo.sticker.model.StickerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static entry points of the second generation's pieces: GIF pages, hot keywords, promotions,
 * events, the open id, picked GIFs and activity scopes, all run on SdkCore's client.
 */
public final class ValnezoCore {

    /**
     * Promotion code types: the pendant on a GIF, and the tail of a sticker code.
     */
    private static final int CODE_TYPE_GIF = 1;
    /**
     * Passed as the type argument of PromotionClient.getPromotionCode by queryPromotionInfo and
     * queryPromotionCodes.
     */
    private static final int CODE_TYPE_STICKER = 3;

    /**
     * The app credentials, as SdkManager.init sets them.
     */
    public static String appId;
    /**
     * Written by SdkCore.init alongside SdkCore's own copies.
     */
    public static String appSecret;

    private ValnezoCore() {
    }

    public static void requestOpenId(OpenIdCallback callback) {
        SdkCore.instance.client().postCallback(callback);
    }

    /**
     * The user's token, or null when no user has been set.
     */
    public static String getUserId() {
        UserInfo user = SdkCore.instance.getUser();
        return user != null ? user.getToken() : null;
    }

    /**
     * Builds the client if it is needed, then runs the task on the shared AppContext.
     */
    public static void runWithEngine(AppTask task) {
        task.execute(SdkCore.instance.appContext());
    }

    /**
     * One page of GIFs: trending when item is encrypted, else a search for item's source. An
     * association search (cacheEnabled) runs only for words of the white list.
     */
    public static void requestGifs(final EncodedText item, final boolean cacheEnabled, final int pageSize,
                                   final boolean trending, final GifListCallback2 callback) {
        // Any one of the three conditions selects trending, so an empty source never reaches a
        // search. For example, source "cat", encrypted false, trending false and cacheEnabled true
        // go to the white-list check.
        if (trending || item.encrypted || TextUtils.isEmpty(item.source)) {
            PromotionClient.getTrendingGifs(SdkCore.instance.client(), item.level, pageSize, cacheEnabled, callback);
        } else if (cacheEnabled) {
            // If the word is not on the list, the callback gets an empty array instead of an
            // error, so the caller sees an empty page.
            SdkCore.instance.whiteList().checkWord(item.source, new WordCheckCallback() {
                @Override
                public void onResult(boolean contains) {
                    if (contains) {
                        PromotionClient.searchGifs(SdkCore.instance.client(), item.source, item.level, pageSize, true, callback);
                    } else {
                        callback.onLoaded(new GifInfo[0]);
                    }
                }
            });
        } else {
            // Plain search, with the cache flag passed as false.
            PromotionClient.searchGifs(SdkCore.instance.client(), item.source, item.level, pageSize, false, callback);
        }
    }

    public static void fetchKeywords(final StringsCallback callback) {
        // Passes each result or failure of the keyword service on to the StringsCallback
        // unchanged.
        SdkCore.instance.keywordService().getHotKeywords(new KeywordCallback() {
            @Override
            public void onKeywordsLoaded(List<String> keywords) {
                callback.onResult(keywords);
            }

            @Override
            public void onKeywordsFailed(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    public static void queryPromotionInfo(String gifId, ResultCallback callback) {
        PromotionClient.getPromotionCode(SdkCore.instance.client(), CODE_TYPE_GIF, gifId, callback);
    }

    public static void queryPromotionCodes(String code, ResultCallback callback) {
        PromotionClient.getPromotionCode(SdkCore.instance.client(), CODE_TYPE_STICKER, code, callback);
    }

    /**
     * Hands the picked GIF to the host's image listener and reports it, under a new session id of
     * the keyword (or of trending).
     */
    public static void sendGifEvent(boolean trending, String keyword, int page, int pageSize, StickerInfo sticker) {
        // A single id is shared by the image and the logged event, so the two can be matched.
        String sessionId = Codec.generateId(trending, keyword);
        ImageCallback listener = SdkCore.imageListener;
        if (listener != null) {
            listener.onImage(ImageFactory.createImage(sessionId, sticker));
        }
        Map<String, Object> params = new HashMap<String, Object>(5);
        params.put("session_id", sessionId);
        // For example, trending false with a null keyword gives "", and trending true gives
        // "trending" whatever the keyword is.
        params.put("q", trending ? "trending" : keyword != null ? keyword : "");
        params.put("p", page);
        params.put("size", pageSize);
        params.put("gif_id", sticker.getGuid());
        // Temporary ad GIFs are logged under their own event name.
        logEvent(sticker.isTmpAdgif() ? "sendTmpAdGif" : "sendGif", params);
    }

    public static void logEvent(String name, Map<String, ?> params) {
        // The params are copied into a new HashMap before they are handed on, so the caller's map
        // is not passed to the client.
        SdkCore.instance.client().logEventMap(name, "count", new HashMap<String, Object>(params));
    }

    public static void logAdEvent(String guid, String action, String placement, String from, String extra) {
        // guid and position are always put, even when they are null; from and extra are put only
        // when they are not null. The action becomes the event name.
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("guid", guid);
        params.put("position", placement);
        if (from != null) {
            params.put("from", from);
        }
        if (extra != null) {
            params.put("extra", extra);
        }
        SdkCore.instance.client().logEventMap(action, "ad", params);
    }

    public static void reportEvent(String guid, String action, String placement, String from, String extra) {
        // Same as logAdEvent.
        logAdEvent(guid, action, placement, from, extra);
    }

    public static void reportLocation(double longitude, double latitude) {
        ValnezoSdkHandler.reportLocation(longitude, latitude);
    }

    public static void registerKeyboard(ActivityScope scope) {
        SdkCore.registerKeyboard(scope);
    }

    public static void unregisterKeyboard(ActivityScope scope) {
        SdkCore.unregisterKeyboard(scope);
    }

    public static void showOverlay(ActivityScope overlay) {
        // An overlay is registered in the same registry as any other activity scope.
        SdkCore.registerKeyboard(overlay);
    }

    /**
     * Returns whichever provider is current, which SdkManager may replace.
     */
    public static TitleBarConfig getConfigProvider() {
        return SdkCore.titleBarConfig;
    }

    public static DTGifKeyboardConfigProvider getGifKeyboardConfigProvider() {
        return SdkCore.gifKeyboardConfigProvider;
    }
}
