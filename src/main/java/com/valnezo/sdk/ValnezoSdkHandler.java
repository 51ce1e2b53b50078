/*
 * Static entry point of the SDK: most calls turn a request into a Message with a numeric code,
 * send it to the handler inherited from StatefulClient, and handleResult performs it by that code.
 * The DensityUtils core is built lazily by ensureCore from the static app id, secret and user
 * info, and closed again by code 102. getState loads the native library and initializes the
 * storage and location helpers the first time it is called. ensureCore posts an
 * IllegalStateException to the main thread when no user info has been set.
 */
package com.valnezo.sdk;

import android.content.Context;
import android.os.Message;

import com.valnezo.account.UserCredentials;
import com.valnezo.api.BoolCallback;
import com.valnezo.api.GifCallback;
import com.valnezo.api.KeywordCallback;
import com.valnezo.api.SearchCallback;
import com.valnezo.api.TokenCallback;
import com.valnezo.api.request.StatefulClient;
import com.valnezo.executor.Threads;
import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.sdk.cache.LocationTracker;
import com.valnezo.sdk.callback.GifListCallback;
import com.valnezo.sdk.callback.ImageCallback;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.ui.theme.ReportListener;
import com.ixdetec.baseframe.model.GifImage;
import com.ixdetec.baseframe.storage.AdSession;
import com.ixdetec.bqmmsdk.cache.EmojiLoader;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.bqmmsdk.ui.GifCheckRequest;
import com.ixdetec.bqmmsdk.ui.GifSearchRequest;
import com.ixdetec.bqmmsdk.ui.KeyboardItem;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ValnezoSdkHandler extends StatefulClient {

    /**
     * Set once getState has finished its one-time setup, and never reset.
     */
    private static boolean libraryLoaded = false;

    /**
     * ensureCore hands this to the core only when the core is built.
     */
    private static UserCredentials userInfo;

    /**
     * Passed to each helper that getState initializes.
     */
    static Context appContext;

     public static String appId;
     public static String appSecret;

    static ReportListener reportListener = new EmojiLoader();

    static final ValnezoSdkHandler INSTANCE = new ValnezoSdkHandler();

    /**
     * Built on demand by ensureCore and discarded by code 102, after which the next request builds
     * a new one.
     */
    private DensityUtils core;

    /**
     * Receives the gifs chosen in sendGifMessage; cleared by release.
     */
    private ImageCallback gifCallback;

    /**
     * Created in getState; code 103 asks it for updates.
     */
    private LocationTracker dataManager;

    static void setUserInfo(String name, String sex, DTGender gender, String userIcon, String userId, String userType, JSONObject userInfo) {
        ValnezoSdkHandler.userInfo = new UserCredentials(name, sex, DTGender.toLibraryGender(gender), userIcon, userId, userType, userInfo);
        // Stores the user for the next core built by ensureCore, then code 103 calls
        // requestUpdates on the location tracker.
        INSTANCE.handler.sendEmptyMessage(103);
    }

    public static void postEvent(String key, JSONObject data) {
        // Queued as code 104 and saved through the core under its key once handled.
        INSTANCE.handler.obtainMessage(104, new KeyboardItem(key, data)).sendToTarget();
    }

    public static void postEvent(String key, Map<?, ?> data) {
        postEvent(key, new JSONObject(data));
    }

    public static void reportGifShown(String sessionId, String gifId) {
        Map<String, Object> data = new HashMap<>();
        data.put("session_id", sessionId);
        data.put("gif_id", gifId);
        postEvent("tmpAdGifShowed", data);
    }

    public static void reportLocation(double longitude, double latitude) {
        // Longitude and latitude go under "lon" and "lat", with the current time in epoch
        // milliseconds.
        Map<String, Object> data = new HashMap<>();
        data.put("lon", longitude);
        data.put("lat", latitude);
        data.put("timestamp", System.currentTimeMillis());
        postEvent("userLocationUpdateSuccess", data);
    }

    public static void loadTrendingGifs(int page, int size, GifListCallback callback) {

        INSTANCE.handler.obtainMessage(200, new GifSearchRequest(true, null, page, size, callback)).sendToTarget();
    }

    public static void searchGifs(final String keyword, final int page, final int size, boolean suggest, final GifListCallback listener) {
        // With suggest set the search is queued at once; otherwise code 201 checks the keyword
        // first, and the search is queued only if the check returns true, else the listener gets
        // an empty list.
        if (suggest) {
            INSTANCE.handler.obtainMessage(200, new GifSearchRequest(false, keyword, page, size, listener)).sendToTarget();
        } else {
            INSTANCE.handler.obtainMessage(201, new GifCheckRequest(keyword, new BoolCallback() {
                @Override
                public void onResult(boolean v) {
                    if (v) {
                        INSTANCE.handler.obtainMessage(200, new GifSearchRequest(false, keyword, page, size, listener)).sendToTarget();
                    } else {
                        // Delivered on whichever thread runs the check callback, not through the
                        // handler.
                        listener.onGifsLoaded(new ArrayList<GifImage>());
                    }
                }
            })).sendToTarget();
        }
    }

    public static void setLoadListener(KeywordCallback listener) {
        // Wrapped so keywords reach the listener on the main thread; code 202 adds a second
        // main-thread post around this wrapper.
        INSTANCE.handler.obtainMessage(202, new UiPostingListener(listener)).sendToTarget();
    }

    public static void loadSuggestion(String keyword, SearchCallback callback) {
        INSTANCE.handler.obtainMessage(203, new EmojiLayouts(keyword, callback)).sendToTarget();
    }
     
    static void setGifCallback(ImageCallback callback) {
        INSTANCE.gifCallback = callback;
        // Code 101 makes sure the core exists once a gif callback is set.
        INSTANCE.handler.sendEmptyMessage(101);
    }

    public static void sendGifMessage(boolean trending, String keyword, int page, int size, GifImage gif) {
        ImageCallback callback = INSTANCE.gifCallback;
        // Without a callback the image is not delivered, but the send is still reported below.
        if (callback != null) {
            String sessionId = gif.getSessionId();
            String token = null;
            // A token is built only for gifs with a prefix; otherwise the image carries a null
            // token.
            if (gif.getPrefix() != null) {
                token = new AdSession(gif.getPrefix(), sessionId, gif.isTmp()).encode();
            }
            callback.onImage(new DTImage(
                    gif.getId(),
                    gif.getUrl(),
                    token,
                    gif.getWidth(),
                    gif.getHeight(),
                    gif.getFormat()));
        }

        Map<String, Object> report = new HashMap<>(5);
        report.put("session_id", gif.getSessionId());
        // For example, a search with a null keyword reports q as an empty string, and any trending
        // send reports "trending" whatever the keyword.
        report.put("q", trending ? "trending" : keyword != null ? keyword : "");
        report.put("p", page);
        report.put("size", size);
        report.put("gif_id", gif.getId());
        // Gifs marked temporary are reported as "sendTmpAdGif", all others as "sendGif".
        postEvent(gif.isTmp() ? "sendTmpAdGif" : "sendGif", report);
    }

    public static void sendEventRecord(TokenCallback callback) {
        INSTANCE.handler.obtainMessage(204, callback).sendToTarget();
    }
     
    /*package*/ final void release() {
        // The core is closed when code 102 is handled, while the callback is cleared right away.
        handler.sendEmptyMessage(102);
        gifCallback = null;
    }

    public static ReportListener getListener() {
        return reportListener;
    }


    @Override
    protected final int getState() {
        // First call only: loads the native library, initializes TitleBarLayout, the DensityUtils
        // database and ApiResponse with appContext, and creates the location tracker; later calls
        // just return 0.
        if (!libraryLoaded) {
            System.loadLibrary("ValnezoSDKCodec");
            TitleBarLayout.initialize(appContext);
            DensityUtils.initDatabase(appContext);
            ApiResponse.init(appContext);
            dataManager = new LocationTracker(appContext);
            libraryLoaded = true;
        }
        return 0;
    }

    @Override
    protected final String getErrorMessage(int code) {
        return null;
    }

    @Override
    protected final void handleResult(int code, Message msg) {
        // Putting the default label first has no effect, since cases are matched by value, and
        // unknown codes do nothing; every code except 102 and 103 calls ensureCore first.
        switch (msg.what) {
            default:
                // do nothing
                break;
            case 101:
                ensureCore();
                break;
            case 102:
                if (core != null) {
                    core.close();
                    core = null;
                }
                break;
            case 103:
                INSTANCE.dataManager.requestUpdates();
                break;
            case 104:
                ensureCore();
                KeyboardItem data = (KeyboardItem) msg.obj;
                core.saveData(data.key, data.data);
                break;
            case 200:
                ensureCore();
                final GifSearchRequest request = (GifSearchRequest) msg.obj;
                if (request.isTrending) {
                    core.createBuilder()
                            .loadTrending(request.page, request.size, new GifCallback() {
                                @Override
                                public void onGifs(ArrayList<GifImage> result) {
                                    // All gifs in one trending page share one fresh session id,
                                    // which sendGifMessage later uses for the token and the
                                    // report.
                                    String sessionId = DensityUtils.generateId(true, null);
                                    for (GifImage gif: result) {
                                        gif.setSessionId(sessionId);
                                    }
                                    request.listener.onGifsLoaded(result);
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    // The error code and message are dropped; the listener only
                                    // learns that the load failed.
                                    request.listener.onLoadFailed();
                                }
                            });
                } else {
                    core.createBuilder()
                            .search(request.keyword, request.page, request.size, new GifCallback() {
                                @Override
                                public void onGifs(ArrayList<GifImage> result) {
                                    // Search session ids are generated with the trending flag
                                    // false and the keyword.
                                    String sessionId = DensityUtils.generateId(false, request.keyword);
                                    for (GifImage gif: result) {
                                        gif.setSessionId(sessionId);
                                    }
                                    request.listener.onGifsLoaded(result);
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    request.listener.onLoadFailed();
                                }
                            });
                }
                break;
            case 201:
                ensureCore();
                GifCheckRequest req = (GifCheckRequest) msg.obj;
                // The check result goes straight to the callback built in searchGifs.
                core.getPackageManager().checkWord(req.keyword, req.callback);
                break;
            case 202:
                ensureCore();
                KeywordCallback callback = (KeywordCallback) msg.obj;
                // A null callback is skipped, so no hot keywords are fetched.
                if (callback != null) {
                    core.createRequest()
                            .fetchHotKeywords(new SdkPostingListener(this, callback));
                }
                break;
            case 203:
                ensureCore();
                EmojiLayouts helper = (EmojiLayouts) msg.obj;
                core.getEmojiManager()
                        .fetch(helper.tag, helper.settings);
                break;
            case 204:
                ensureCore();
                TokenCallback cb = (TokenCallback) msg.obj;
                core.getCore().deliverToken(cb);
                break;
        }
    }

    private void ensureCore() {
        if (core == null) {
            // A missing user does not stop this call: the exception is thrown later on the main
            // thread, and the core is still built with a null user.
            if (userInfo == null) {
                Threads.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        throw new IllegalStateException(
                                "Must set user info before using Valnezo!");
                    }
                });
            }
            core = new DensityUtils(appId, appSecret);
            core.setCallback(userInfo);
        }
    }
}
