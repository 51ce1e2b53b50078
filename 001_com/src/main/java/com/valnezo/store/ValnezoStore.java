/*
 * Static entry point that sets up the sticker store SDK and connects the app's views, listeners
 * and emoji providers to SdkManager. initConfig must run first because it stores the application
 * context that load, the theme callbacks and AccessTokenManager read. load creates the single
 * instance and publishes its token manager. Most setters and destroy read that instance, so they
 * need load to have run. Keyboard setup waits until both the edit view and the keyboard are set.
 */
package com.valnezo.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.callback.ImageCallback;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.ui.theme.ColorScheme;
import com.valnezo.sdk.ui.theme.ReportListener;
import com.valnezo.sdk.ui.keyboard.DisplayState;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.setup.StoreSetup;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiDrawableProvider;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiTabIconProvider;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiCodeTable;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiHandler;
import com.ixdetec.bqmmsdk.emojikeyboard.WebGifListener;
import com.ixdetec.bqmmsdk.manager.MessageListener;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import org.json.JSONObject;

/**
 * A class that provide the necessary interface to use Valnezo Store.
 * <p> Usage Example:
 *     <pre>
 *         public class MyApplication extends Application {
 *
 *             @Override
 *             public void onCreate() {
 *                 super.onCreate();
 *                 ValnezoStore.initConfig(this, "appId", "appSecret");
 *             }
 *
 *         }
 *     </pre>
 * </p>
 */
public class ValnezoStore {
    public static final String VERSION = "2.2";
    private static Context appContext;
    /**
     * Each store owns one token manager; load publishes it through AccessTokenManager.setInstance
     * and destroy disposes it.
     */
    private AccessTokenManager tokenManager = new AccessTokenManager();
    private static ValnezoStore instance;
    private DTStoreSendMessageListener sendMessageListener;
    private boolean editTextReady = false;
    private boolean keyboardReady = false;

    public ValnezoStore() {
        this.tokenManager.ping();
        // The image callback reads sendMessageListener each time an image is sent, so a listener
        // set after construction is still used, and a null one drops the image.
        DensityUtils.registerListener(new ImageCallback() {
            @Override
            public void onSendImage(DTImage image) {
                if(sendMessageListener != null) {
                    sendMessageListener.onSendDTImage(image);
                }

            }
        });
    }

    /**
     * Initialize the Valnezo Store session.
     * @param context Any Android context.
     * @param appId the app id of your account.
     * @param appSecret the secret for your appId.
     */
    public static void initConfig(Context context, String appId, String appSecret) {
        // Keeping the application context rather than the passed one avoids holding on to an
        // Activity; the value stays null until this runs.
        appContext = context.getApplicationContext();
        DensityUtils.init(appContext, appId, appSecret);
        StoreSetup.init(context);
    }

    static Context getAppContext() {
        return appContext;
    }

    /**
     * Sets the info of the current user.
     */
    public static void setUserInfo(String userId, String userName, DTGender gender, String address, String email, String phone, JSONObject extra) {
        DensityUtils.report(userId, userName, gender, address, email, phone, extra);
    }

    /**
     * Loads the SDK.
     */
    public static void load() {
        // Each call replaces the static instance, and SdkManager is initialised with the stored
        // application context.
        instance = new ValnezoStore();
        AccessTokenManager.setInstance(instance.tokenManager);
        SdkManager.getInstance().init(appContext, ValnezoSdkHandler.appId, ValnezoSdkHandler.appSecret, "");

        // Colors are looked up by resource name each time the theme is asked.
        DTImageView.setDefaultTheme(new ColorScheme() {
            @Override
            public int backgroundColor() {
                return ResourceHelper.getDefaultColor("bqmm_message_tip_background_color");
            }

            @Override
            public int primaryTextColor() {
                return ResourceHelper.getDefaultColor("bqmm_message_tip_text_color_1");
            }

            @Override
            public int secondaryTextColor() {
                return ResourceHelper.getDefaultColor("bqmm_message_tip_text_color_2");
            }
        });
        DensityUtils.setImageLoader(new ReportListener() {
            @Override
            public int titleBarBackgroundColor() {
                // The fallbacks are opaque ARGB values, dark grey for the bar and white for the
                // text.
                return ResourceHelper.getColor2("bqmm_titlebar_bg", 0xFF2E2E2E);
            }

            @Override
            public int titleTextColor() {
                return ResourceHelper.getColor2("bqmm_titletext_tc", 0xFFFFFFFF);
            }

            @Override
            public int titleBarHeight() {
                // The 55 dp default is turned into pixels for the dimension lookup, and the result
                // is turned back with pxToDp.
                return (int) DensityUtils.pxToDp(appContext, ResourceHelper.getDimension("bqmm_titlebar_height", Math.round(DensityUtils.dpToPxScaled(55.0F))));
            }

            @Override
            public int titleTextSize() {
                return (int) DensityUtils.pxToDp(appContext, ResourceHelper.getDimension("bqmm_title_text_size", Math.round(DensityUtils.dpToPxScaled(19.0F))));
            }
        });

    }

    public static ValnezoStore getInstance() {
        return instance;
    }

    /**
     * Releases instances held by the Valnezo Store session.
     */
    public static void destroy() {
        // Releases SdkManager and DensityUtils, disposes the token manager, then clears both
        // static references so getInstance returns null afterwards.
        SdkManager.getInstance().release();
        DensityUtils.release();
        instance.tokenManager.dispose();
        AccessTokenManager.setInstance(null);
        instance = null;
    }

    public static void setSendMessageListener(final DTStoreSendMessageListener listener) {
        // The same listener receives images through the constructor callback and sticker results
        // through SdkManager; passing null turns both into no-ops.
        instance.sendMessageListener = listener;
        SdkManager.getInstance().setListener(new MessageListener() {
            @Override
            public void onResult(String result) {
                if (listener != null) {
                    listener.onSendSticker(result);
                }
            }
        });
    }

    /**
     * Loads an image into the given view.
     */
    public static void loadImageInto(DTImageView imageView, String image, String id, int width, int height) {
        DensityUtils.loadImage(image, id, imageView, width, height, null);
    }

    /**
     * Shows the Valnezo Store popup on the given activity.
     */
    public static void showValnezoPopup(Activity activity) {
        DensityUtils.showPanel(activity);
    }


    public static void setEditText(DTStoreEditView editText) {
        SdkManager.getInstance().setEditView(editText);
        // Either setEditText or setKeyboard may come first; initKeyboard runs on whichever call
        // sets the second flag, and again on any later call to either.
        instance.editTextReady = true;
        enableSearchIfReady();
    }

    /**
     * Sets up the search popup above the given view.
     *
     * @param anchor The view the search popup is shown above.
     * @param input The edit text that can be used to input the search keyword.
     */
    public static void setupSearchPopupAboveView(View anchor, DTStoreEditView input) {
        DensityUtils.bindInput(anchor, input);
    }

    public static void setKeyboard(DTStoreKeyboard keyboard) {
        // The DisplayState passed here overrides nothing.
        SdkManager.getInstance().setKeyboard(keyboard, new DisplayState() {
        });
        instance.keyboardReady = true;
        enableSearchIfReady();
    }

    public static void setUnicodeEmojiDrawableProvider(DTStoreUnicodeEmojiDrawableProvider provider) {
        SdkManager.getInstance().setWebHandler(new DrawableProviderAdapter(provider));
    }

    /**
     * This call works on static state only, so unlike setEditText it does not need load to have
     * run.
     */
    public static void setUnicodeEmojiSet(Object[] unicodes) {
        EmojiCodeTable.setCodePoints(unicodes);
    }

    public static void setUnicodeEmojiTabIconProvider(DTStoreUnicodeEmojiTabIconProvider provider) {
        SdkManager.getInstance().setEmojiHandler(new TabIconProviderAdapter(provider));
    }

    // Runs only once both the edit text and the keyboard have been set.
    private static void enableSearchIfReady() {
        if (instance.editTextReady && instance.keyboardReady)
            SdkManager.getInstance().initKeyboard();
    }

    /**
     * Adapts the app's tab icon provider to EmojiHandler, returning null when no provider was
     * given.
     */
    final static class TabIconProviderAdapter implements EmojiHandler {
        private DTStoreUnicodeEmojiTabIconProvider provider;

        TabIconProviderAdapter(DTStoreUnicodeEmojiTabIconProvider provider) {
            this.provider = provider;
        }

        @Override
        public final Drawable getTabIcon() {
            if (this.provider != null) {
                return this.provider.getIcon();
            }
            return null;
        }
    }

    /**
     * Adapts the app's code point drawable provider to WebGifListener, returning null for every
     * code point when no provider was given.
     */
    final static class DrawableProviderAdapter implements WebGifListener {
        private DTStoreUnicodeEmojiDrawableProvider provider;

        DrawableProviderAdapter(DTStoreUnicodeEmojiDrawableProvider provider) {
            this.provider = provider;
        }

        @Override
        public final Drawable getDrawable(int codePoint) {
            if (this.provider != null) {
                return this.provider.getDrawableFromCodePoint(codePoint);
            }
            return null;
        }
    }

}
