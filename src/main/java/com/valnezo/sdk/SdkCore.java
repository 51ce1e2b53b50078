/*
 * Sets up the second generation of the SDK and holds its shared state. init copies the app
 * credentials into both SdkCore and ValnezoCore, loads the native codec, starts the helpers and
 * reuses the stored promotion config while a fresh one is fetched. The single instance keeps the
 * user and creates the signed client on first use, together with the three services built on it.
 * setUser, client() and clearState keep these in step under the instance lock. Activity scopes
 * live in a static registry that clearState leaves alone.
 */
package com.valnezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.valnezo.a.promotion.HotKeywordService;
import com.valnezo.a.promotion.PromotionClient;
import com.valnezo.a.promotion.UserClient;
import com.valnezo.a.promotion.WhiteListSync;
import com.valnezo.sdk.callback.ImageCallback;
import com.valnezo.sdk.helper.ImageCache;
import com.valnezo.sdk.image.ActivityScope;
import com.valnezo.sdk.image.ActivityScopeRegistry;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.sdk.visible.config.TitleBarConfig;
import com.valnezo.sdk2.AppContext;
import com.valnezo.sdk2.AppSession;
import com.valnezo.sdk2.ConfigCallback;
import com.valnezo.sdk2.UserInfo;
import com.valnezo.sdk2.promotion.model.api.PromotionConfig;
import com.valnezo.util.PrefStore;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine of the GIF SDK's second generation: app credentials, the user, the signed client and
 * the services built on it, and the per-activity scopes. The client is built on first use and
 * dropped by clearState, so the next use signs in the current user again.
 */
public final class SdkCore {

    /**
     * Stays null until init runs, and client() relies on that null to refuse use before init.
     */
    public static String appId;
    public static String appSecret;

    public static final SdkCore instance = new SdkCore();

    private static Context context;
    private static final ActivityScopeRegistry registry = new ActivityScopeRegistry();

    /**
     * Read by ValnezoCore.sendGifEvent when the user picks a GIF; while it is null, picks are only
     * logged.
     */
    static ImageCallback imageListener;
    static TitleBarConfig titleBarConfig = new TitleBarConfig() {
    };
    /**
     * These defaults serve until SdkManager.setGifKeyboardConfigProvider is called with a non-null
     * provider.
     */
    static DTGifKeyboardConfigProvider gifKeyboardConfigProvider = new DTGifKeyboardConfigProvider() {
        @Override
        public Typeface hotKeywordTypeface() {
            return Typeface.DEFAULT;
        }

        @Override
        public int hotKeywordColor() {
            return 0xFF00BFDF;
        }

        @Override
        public int hotKeywordBackgroundColor() {
            return 0xFFFFFFFF;
        }

        @Override
        public int hotKeywordBorderColor() {
            return 0xFFF4F4F4;
        }

        @Override
        public float hotKeywordBorderWidthDp() {
            return 1;
        }

        @Override
        public float hotKeywordBorderRadiusDp() {
            return 8;
        }

        @Override
        public Typeface searchTextTypeface() {
            return Typeface.DEFAULT;
        }

        @Override
        public int searchTextColor() {
            return 0xFF000000;
        }

        @Override
        public int searchTextBackgroundColor() {
            return 0xFFF4F4F4;
        }

        @Override
        public int searchTextBorderColor() {
            return 0xFFF4F4F4;
        }

        @Override
        public float searchTextBorderWidthDp() {
            return 0;
        }

        @Override
        public float searchTextBorderRadiusDp() {
            return 8;
        }
    };

    /**
     * Guarded by the instance lock. client and the three services are set together in client() and
     * cleared together in clearState, so either all four are null or none are.
     */
    private UserInfo user;
    private UserClient client;
    private AppContext appContext;
    private HotKeywordService keywordService;
    private WhiteListSync whiteList;

    private SdkCore() {
    }

    /**
     * Keeps only the application context, so no activity outlives its screen through this static.
     * The credentials are set first because client() reads appId.
     */
    static void init(Context cxt, String id, String secret) {
        context = cxt.getApplicationContext();
        appId = id;
        appSecret = secret;
        ValnezoCore.appId = id;
        ValnezoCore.appSecret = secret;
        loadCodec();
        AppContext.init(context);
        AppSession.init(context);
        ImageCache.init(context);
        TitleBarLayout.initialize(context);
        // The config of the last run serves until the new one arrives.
        String configText = PrefStore.get(context).getString(PrefStore.Key.CONFIG_TEXT, null);
        // The stored text is used only when no config is in memory yet, so calling init again does
        // not replace a newer config. Stored text that is not valid JSON is printed and skipped.
        if (configText != null && PromotionClient.getConfig() == null) {
            try {
                PromotionClient.setConfig(new PromotionConfig(new JSONObject(configText)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The callback only logs the outcome and changes nothing here.
        PromotionClient.fetchConfig(context, appId, appSecret, new ConfigCallback() {
            @Override
            public void onSuccess() {
                android.util.Log.i("ValnezoSdk", "Promotion config loaded.");
            }

            @Override
            public void onFailure(int code, String message) {
                android.util.Log.w("ValnezoSdk", "Promotion config not loaded: " + code + " " + message);
            }
        });
    }

    /**
     * Guarded by the class lock through loadCodec, so this path loads the library at most once per
     * process.
     */
    private static boolean codecLoaded = false;

    private static synchronized void loadCodec() {
        if (!codecLoaded) {
            System.loadLibrary("ValnezoSDKCodec");
            codecLoaded = true;
        }
    }

    /**
     * If the client already exists, it gets the user at once; otherwise client() hands it on when
     * it builds the client. A null user is stored and passed on in the same way.
     */
    synchronized void setUser(UserInfo user) {
        this.user = user;
        if (client != null) {
            client.setUser(user);
        }
    }

    synchronized UserInfo getUser() {
        return user;
    }

    /**
     * The first call after init or after clearState builds the client, applies any stored user and
     * builds the services on that same client. Before init it throws IllegalStateException.
     */
    synchronized UserClient client() {
        if (client == null) {
            if (appId == null) {
                throw new IllegalStateException("The SDK must be initialized before it is used.");
            }
            client = UserClient.getInstance(appId, appSecret);
            if (user != null) {
                client.setUser(user);
            }
            appContext = new AppContext(client);
            keywordService = new HotKeywordService(client);
            whiteList = new WhiteListSync(client, appId);
        }
        return client;
    }

    /**
     * client() runs first so the service exists. It throws for the same reason client() does.
     */
    synchronized AppContext appContext() {
        client();
        return appContext;
    }

    synchronized HotKeywordService keywordService() {
        client();
        return keywordService;
    }

    synchronized WhiteListSync whiteList() {
        client();
        return whiteList;
    }

    /**
     * whiteList is not null whenever client is not null, because both are set in client(). The
     * user stays, so the next client() signs it in again. A second call does nothing.
     */
    public synchronized void clearState() {
        if (client != null) {
            client.shutdown();
            whiteList.shutdown();
            client = null;
            appContext = null;
            keywordService = null;
            whiteList = null;
        }
    }

    /**
     * Static lookup, independent of the client and untouched by clearState.
     */
    public static ActivityScope getKeyboard(Activity activity) {
        return registry.lookup(activity);
    }

    public static void registerKeyboard(ActivityScope scope) {
        registry.register(scope);
    }

    static void unregisterKeyboard(ActivityScope scope) {
        registry.unregister(scope);
    }
}
