/*
 * Package-private static entry points that forward setup, listener, attach, reset and collection
 * calls to StoreManager, and GIF keyboard configuration to SdkManager. Because every method is
 * package-private, only code in com.valnezo.store can call them.
 */
package com.valnezo.store;

import android.content.Context;

import com.valnezo.sdk.SdkManager;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.store.cache.CollectionManager;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;
import com.valnezo.store.visible.config.DTStoreDefaultCollectionManagerConfigProvider;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

public class StoreBridge {
    /**
     * Passes the application context, so the stored context outlives any single activity.
     */
    static void initStore(Context context, String appId, String appSecret) {
        StoreManager.initialize(context.getApplicationContext(), appId, appSecret);
    }

    static void setGifKeyboardConfigProvider(DTGifKeyboardConfigProvider provider) {
        SdkManager.setGifKeyboardConfigProvider(provider);
    }

    /**
     * A null provider is replaced with the default one, so StoreManager.getConfigProvider does not
     * return null after this call.
     */
    static void setConfigProvider(DTStoreCollectionManagerConfigProvider provider) {
        if (provider != null) {
            StoreManager.configProvider = provider;
        } else {
            StoreManager.configProvider = new DTStoreDefaultCollectionManagerConfigProvider();
        }
    }

    static void setSendMessageListener(DTStoreSendMessageListener messageListener) {
        StoreManager.setSendMessageListener(messageListener);
    }

    static void reset() {
        StoreManager.reset();
    }

    static void release() {
        StoreManager.release();
    }

    static void attachKeyboard(final DTStoreKeyboard keyboard) {
        StoreManager.attachKeyboard(keyboard);
    }

    static void attachEditView(final DTStoreEditView editView) {
        StoreManager.attachEditView(editView);
    }

    /**
     * Returns at once. The check itself runs later on StoreManager's handler, and the answer comes
     * back through the callback.
     */
    static void checkCollectionExists(final CollectionManager.ContentType contentType, final String id, final CollectionExistsCallback callback) {
        StoreManager.checkCollectionExists(contentType, id, callback);
    }

    /**
     * Queued in the same way as checkCollectionExists, so calls made from one thread run in the
     * order they were made.
     */
    static void addCollection(final CollectionManager.ContentType contentType, final String id, final DTOutcomeListener callback) {
        StoreManager.addCollection(contentType, id, callback);
    }

}
