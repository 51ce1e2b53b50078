/*
 * Process-wide singleton that holds the application context, the host's listeners and handlers, a
 * shared emoji map, a ten-thread executor and weak references to the current keyboard and edit
 * view. init must be called first: it stores the context, sends a local broadcast when the
 * preferences report a package change, then initSdk prepares preferences, the database, the emoji
 * cache and event upload, and starts trimming the web GIF cache. EmojiDao reads the context back
 * through getContext, so calls before init see null. clearGifCache runs on its own thread and
 * removes both database rows and cached files.
 */
package com.ixdetec.bqmmsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ui.state.DisplayState;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.storage.DeviceInfo;
import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.cache.EmojiLoader;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiHandler;
import com.ixdetec.bqmmsdk.emojikeyboard.WebGifListener;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * sdk manager
 */
public class SdkManager {

    private Context context;
    private MessageListener listener;
    private WebGifListener webHandler;
    private EmojiHandler emojiHandler;
    private StoreHelper helper;
    /**
     * Returned as the live map by getEmojiMap, so callers share and mutate this same instance.
     */
    private Map<String, Emoji> emojiMap = new HashMap<String, Emoji>();
    private Boolean enabled = true;
    private LocalBroadcastManager broadcastManager;
    /**
     * Weak references keep this singleton from holding a keyboard or edit view reachable; the
     * getters return null once the view has been collected.
     */
    private WeakReference<DTStoreKeyboard> keyboardRef;
    private WeakReference<DTStoreEditView> editViewRef;
    private static String appName;
    private static String packageName;
    private static SdkManager instance;
    private static ExecutorService executor;

    /**
     * The executor is created together with the instance, so getExecutor returns null until
     * getInstance has been called once.
     */
    public synchronized static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
            executor = Executors.newFixedThreadPool(10);
        }
        return instance;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public final void init(Context context, String packageName, String appId,
            String appSecret) {
        // Only the application context is kept, so a passed Activity is not retained by this
        // singleton.
        this.context = context.getApplicationContext();

        SdkManager.packageName = packageName;

        EmojiPrefs prefs = EmojiPrefs.getInstance();

        // The broadcast goes out only when EmojiPrefs reports a change for this package name, and
        // it is sent before initSdk runs.
        if (prefs.checkAccountChanged(packageName)) {
            sendPackageChange("packagechange_action_queryrecommendandpreload");
        }

        initSdk(this.context);
    }

    private void sendPackageChange(String state) {
        // Sent through LocalBroadcastManager, so only receivers inside this app registered for
        // "notification_package" get it; the extras carry the flag "1" and the given state.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("notification_package");
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action", state);
        broadcastManager.sendBroadcast(intent);
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Order matters here: initDatabase registers the schema before clearGifCache, at the end,
     * reaches EmojiDao on its background thread.
     */
    private void initSdk(Context context) {

        appName = DeviceInfo.getIdentity(context);

        logVersion(Build.VERSION.RELEASE);

        EmojiPrefs.getInstance().clearPackageDownState();

        EmojiDao.initDatabase(context);

        DensityUtils.syncEmojiCache(context);

        EventManager.uploadEvents();

        // The retry limit is the float from DensityUtils.dpToPxScaled(8.0F) rounded to an int; a
        // result of 23.6 becomes 24.
        ResourceConfig.maxRetry = Math.round(DensityUtils.dpToPxScaled(8.0F));

        EmojiPrefs.getInstance().clearKeywordEmojis();

        // 清除过期的网络表情缓存
        clearGifCache(false);
    }

    /**
     * 初始化键盘
     */
    public final void initKeyboard() {

        DTStoreKeyboard keyboard = getKeyboard();
        if (keyboard != null) {
            keyboard.initKeyboard();
        }

        // The helper is created once and kept across later initKeyboard calls.
        if (helper == null) {
            helper = new StoreHelper();
        }
    }

    /**
     * Destroys the current keyboard and drops the message and web GIF listeners; the keyboard
     * reference itself and the emoji handler are left in place.
     */
    public final void release() {

        EventManager.requestUpload();

        DTStoreKeyboard keyboard = getKeyboard();
        if (keyboard != null) {
            keyboard.destory();
        }

        listener = null;
        webHandler = null;
    }

    /**
     * all = true empties the WebGifInfo table; false drops only the entries beyond the 100 kept by
     * getExpiredWebGifInfos. The work runs on a new thread, not the shared executor.
     */
    public final void clearGifCache(final boolean all) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<WebGifInfo> gifInfos;
                if (all) {
                    gifInfos = EmojiDao.getInstance().loadWebGifInfos();
                } else {
                    gifInfos = EmojiDao.getInstance().getExpiredWebGifInfos();
                }

                // GUIDs are grouped by the two web sticker package names and recorded in
                // EmojiPrefs before any file is deleted; entries of other packages have their
                // files deleted but are not recorded.
                List<String> mainGuids = new ArrayList<String>();
                List<String> thumbGuids = new ArrayList<String>();
                for (int i = 0; i < gifInfos.size(); i++) {
                    WebGifInfo gifInfo = gifInfos.get(i);
                    if (gifInfo.getPackageGuid()
                            .equals("websticker_main_package")) {
                        mainGuids.add(gifInfo.getGifGuid());
                    } else if (gifInfo.getPackageGuid()
                            .equals("websticker_thumb_package")) {
                        thumbGuids.add(gifInfo.getGifGuid());
                    }
                }

                if (mainGuids.size() > 0) {
                    EmojiPrefs.getInstance().saveGifList(
                            "websticker_main_package", mainGuids);
                }

                if (thumbGuids.size() > 0) {
                    EmojiPrefs.getInstance().saveGifList(
                            "websticker_thumb_package", thumbGuids);
                }

                for (int i = 0; i < gifInfos.size(); i++) {
                    WebGifInfo gifInfo = gifInfos.get(i);

                    String packageGuid = gifInfo.getPackageGuid();
                    String gifGuid = gifInfo.getGifGuid();
                    // Builds the cached main image path; package "p" and guid "g" give
                    // mmemoji_cache/p/IMAGE_ggif.
                    String sourceName = "IMAGE_" + gifGuid
                            + "gif";
                    FileUtil.deleteCacheDir(
                            SdkManager.this.context,
                            "mmemoji_cache" + File.separator
                                    + packageGuid + File.separator
                                    + sourceName);

                    // One PNG per frame is removed; with a frame count of 3 and guid "g" that is
                    // g0.png, g1.png and g2.png under bqmm_gif/<package>.
                    for (int frame = 0; frame < gifInfo.getGifFrameCount(); frame++) {
                        FileUtil.deleteCacheDir(
                                SdkManager.this.context,
                                "bqmm_gif" + File.separator
                                        + packageGuid + File.separator
                                        + gifInfo.getGifGuid() + frame
                                        + ".png");
                    }
                }
            }
        }).start();
    }

    /**
     * Finds the emojis of these codes, from disk or from the server.
     */
    public final void loadEmojis(List<String> codes, WebEmojiListener<Emoji> listener) {
        EmojiLoader.loadEmojis(codes, listener);
    }

    public final DTStoreKeyboard getKeyboard() {
        return keyboardRef != null ? keyboardRef.get() : null;
    }

    /**
     * The previous keyboard is destroyed before the new one is stored, so only one stays
     * referenced; passing null destroys the old one and clears the reference.
     */
    public final void setKeyboard(DTStoreKeyboard keyboard,
            DisplayState displayState) {

        DTStoreKeyboard oldKeyboard = getKeyboard();
        if (oldKeyboard != null) {
            oldKeyboard.destory();
        }

        if (keyboard != null) {
            // The display state is handed to the new keyboard's GIF button before the keyboard is
            // stored.
            keyboard.setGifButtonClickListener(displayState);
            keyboardRef = new WeakReference<DTStoreKeyboard>(keyboard);
        } else {
            this.keyboardRef = null;
        }
    }

    public final DTStoreEditView getEditView() {
        return editViewRef != null ? editViewRef.get() : null;
    }

    public final void setEditView(DTStoreEditView editView) {
        if (editView != null) {
            this.editViewRef = new WeakReference<DTStoreEditView>(editView);
        } else {
            this.editViewRef = null;
        }
    }

    public final MessageListener getListener() {
        return listener;
    }

    public final void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public final WebGifListener getWebHandler() {
        return webHandler;
    }

    public final void setWebHandler(WebGifListener webHandler) {
        this.webHandler = webHandler;
    }

    public final EmojiHandler getEmojiHandler() {
        return emojiHandler;
    }

    public final void setEmojiHandler(EmojiHandler emojiHandler) {
        this.emojiHandler = emojiHandler;
    }

    public final Map<String, Emoji> getEmojiMap() {
        return emojiMap;
    }

    /**
     * The field starts as true and no method in this class changes it.
     */
    public final Boolean getEnabled() {
        return enabled;
    }

    private static void logVersion(String systemVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append("Android").append(systemVersion);
    }

    public static String getAppName() {
        return appName;
    }

    public static String getPackageName() {
        return packageName;
    }
}
