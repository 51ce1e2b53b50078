/*
 * Static entry point to the store SDK. It passes configuration, user data, keyboard and edit
 * views, emoji providers and collection calls on to StoreBridge, ValnezoManager, EmojiCache and
 * EmojiCodeTable. Both setUserInfo and load end with StoreBridge.reset, and destroy releases the
 * bridge. The two emoji provider setters wrap the caller's provider in adapters that return null
 * when no provider was given.
 */
package com.valnezo.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valnezo.sdk.ValnezoManager;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.cache.CollectionManager;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiDrawableProvider;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiTabIconProvider;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.bqmmsdk.emoji.recommend.EmojiDrawableSource;
import com.ixdetec.bqmmsdk.emoji.recommend.EmojiTabIconSource;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiCodeTable;
import com.ixdetec.bqmmsdk.packages.EmojiCache;

import org.json.JSONObject;

public class ValnezoStore {

    /**
     * Also sent as sdk_version with every request that AccessTokenManager signs.
     */
    public static final String VERSION = "3.1.3";

    /**
     * [!CN]用来初始化 SDK。
     * [!EN]Initialize the SDK config.
     *
     * @param appId    [!CN]应用 ID
     *                 [!EN]App ID.
     * @param appSecret[!CN]应用 Secret
     *                 [!EN]App secret.
     */
    public static void initConfig(Context context, String appId, String appSecret) {
        StoreBridge.initStore(context, appId, appSecret);
    }

    /**
     * [!CN]用来初始化用户信息
     * [!EN]It's used for initialize the user information.
     */
    public static void setUserInfo(String userId, String userName, DTGender gender,
                                   String address, String email, String phone, JSONObject extra) {
        ValnezoManager.setUserInfo(userId, userName, gender, address, email, phone, extra);
        // The reset follows the user update, so the bridge restarts with the new user.
        StoreBridge.reset();
    }

    public static void load() {
        StoreBridge.reset();
    }

    public static void destroy() {
        StoreBridge.release();
    }

    public static void setSendMessageListener(DTStoreSendMessageListener sendMessageListener) {
        StoreBridge.setSendMessageListener(sendMessageListener);
    }

    public static void loadImageInto(DTImageView imageView, String keyword, String imageId, int width, int height) {
        // The last argument is always null from this entry point.
        ValnezoManager.loadImage(keyword, imageId, imageView, width, height, null);
    }

    public static void showValnezoPopup(Activity activity) {
        ValnezoManager.showPopup(activity);
        // After the popup opens, the cached edit view, if there is one, loses focus.
        final DTStoreEditView editView = EmojiCache.getInstance().getEditView();
        if (editView != null) {
            editView.clearFocus();
        }
    }

    public static void setupSearchPopupAboveView(View targetView, DTStoreEditView editView) {
        ValnezoManager.setupSearchPopupAboveView(targetView,editView);
    }

    public static void setKeyboard(DTStoreKeyboard keyboard) {
        StoreBridge.attachKeyboard(keyboard);
    }

    public static void setEditText(DTStoreEditView editText) {
        StoreBridge.attachEditView(editText);
    }

    public static void setUnicodeEmojiDrawableProvider(DTStoreUnicodeEmojiDrawableProvider provider) {
        // An anonymous adapter whose setter returns this, so the provider can be stored and the
        // adapter handed over in one expression. A null provider makes every lookup return null.
        EmojiCache.getInstance().setDrawableProvider(new EmojiDrawableSource() {
            private DTStoreUnicodeEmojiDrawableProvider drawableProvider;

            EmojiDrawableSource setDTDrawableProvider(DTStoreUnicodeEmojiDrawableProvider drawableProvider) {
                this.drawableProvider = drawableProvider;
                return this;
            }

            @Override
            public Drawable getDrawable(int unicode) {
                if (drawableProvider != null) {
                    return drawableProvider.getDrawableFromCodePoint(unicode);
                }
                return null;
            }
        }.setDTDrawableProvider(provider));
    }

    public static void setUnicodeEmojiSet(Object[] objects) {
        EmojiCodeTable.setCodePoints(objects);
    }

    public static void setUnicodeEmojiTabIconProvider(DTStoreUnicodeEmojiTabIconProvider provider) {
        // Same adapter pattern as the drawable provider, for the emoji tab icon.
        EmojiCache.getInstance().setTabIconProvider(new EmojiTabIconSource() {
            private DTStoreUnicodeEmojiTabIconProvider tabIconProvider;

            EmojiTabIconSource setDTStoreUnicodeEmojiTabIconProvider(DTStoreUnicodeEmojiTabIconProvider tabIconProvider) {
                this.tabIconProvider = tabIconProvider;
                return this;
            }

            @Override
            public Drawable getTabIcon() {
                if (tabIconProvider != null) {
                    return tabIconProvider.getIcon();
                }
                return null;
            }
        }.setDTStoreUnicodeEmojiTabIconProvider(provider));
    }

    public static void setGifKeyboardConfigProvider(DTGifKeyboardConfigProvider provider) {
        StoreBridge.setGifKeyboardConfigProvider(provider);
    }

    public static void setCollectionManagerConfigProvider(DTStoreCollectionManagerConfigProvider provider) {
        StoreBridge.setConfigProvider(provider);
    }

    public static void collectionHasSticker(String keyword, CollectionExistsCallback callback) {
        // The sticker and GIF pairs below differ only in the content type passed to the bridge.
        // The keyword selects the item.
        StoreBridge.checkCollectionExists(CollectionManager.ContentType.STICKER, keyword, callback);
    }

    public static void collectSticker(String keyword, DTOutcomeListener callback) {
        StoreBridge.addCollection(CollectionManager.ContentType.STICKER, keyword, callback);
    }

    public static void collectionHasGif(String keyword, CollectionExistsCallback callback) {
        StoreBridge.checkCollectionExists(CollectionManager.ContentType.GIF, keyword, callback);
    }

    public static void collectGif(String keyword, DTOutcomeListener callback) {
        StoreBridge.addCollection(CollectionManager.ContentType.GIF, keyword, callback);
    }
}
