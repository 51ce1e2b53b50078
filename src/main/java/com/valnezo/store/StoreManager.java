/*
 * Static singleton that connects the host app to the emoji and image SDKs and serializes
 * background work on the handler it inherits. initialize stores the context, starts the SDKs and
 * caches, installs style providers, and registers sticker and image listeners. Both listeners
 * forward to whatever send-message listener is set at the time of the call. Attaching a keyboard
 * and an edit view shares one InputHelper per activity, and the emoji cache is enabled once both
 * are attached. Collection checks and event logging are wrapped as Runnables in 202 messages, and
 * release sends 201. handleResult only acts when requestCode is 0, the value currentId returns.
 */
package com.valnezo.store;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.valnezo.a.net.HandlerClient;
import com.valnezo.sdk.events.EventUploader;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.SdkManager;
import com.valnezo.sdk.callback.ImageCallback;
import com.valnezo.sdk.image.ActivityScope;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.config.LabelStyle;
import com.valnezo.sdk.visible.config.TitleBarConfigProvider;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.cache.CollectionManager;
import com.valnezo.store.cache.StoreCache;
import com.valnezo.store.overlay.InputHelper;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;
import com.valnezo.store.visible.config.DTStoreDefaultCollectionManagerConfigProvider;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.valnezo.store.widget.ListenerBinder;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.packages.StickerListener;
import com.ixdetec.bqmmsdk.event.upload.EventReporter;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

public class StoreManager extends HandlerClient {
    /**
     * Created when the class loads. All static methods work on this one object.
     */
    private static final StoreManager instance = new StoreManager();
    /**
     * Package-visible so StoreBridge.setConfigProvider can replace it. It starts as the default
     * provider.
     */
    static DTStoreCollectionManagerConfigProvider configProvider = new DTStoreDefaultCollectionManagerConfigProvider();

    private Context context;
    private DTStoreSendMessageListener sendMessageListener;
    private CollectionManager collectionManager;
    /**
     * Both flags stay true once set. Nothing in this class resets them, not even releaseResources.
     */
    private boolean editViewAttached = false;
    private boolean keyboardAttached = false;

    /**
     * Reads the listener at the moment an image arrives. After releaseResources clears it, images
     * are dropped until a new listener is set.
     */
    private ImageCallback imageListener = new ImageCallback() {
        @Override
        public void onImage(DTImage image) {
            DTStoreSendMessageListener listener = StoreManager.this.sendMessageListener;
            if (listener != null) {
                listener.onSendDTImage(image);
            }
        }
    };
    private StickerListener stickerListener = new StickerListener() {
        @Override
        public void onSticker(String guid, String emoji) {
            DTStoreSendMessageListener listener = StoreManager.instance.sendMessageListener;
            if (listener != null) {
                listener.onSendSticker(new DTStoreSticker(guid, emoji));
            }
        }
    };


    /**
     * Must run before anything that reads getContext or calls getCollectionManager, because both
     * depend on the stored context.
     */
    static void initialize(Context context, String appId, String appSecret) {
        StoreManager.instance.context = context;

        SdkManager.init(context, appId, appSecret);
        StoreCache.init(context);

        DTImageView.setConfigProvider(new LabelStyle() {
            @Override
            public int getBackgroundColor() {
                return ResourceHelper.getDefaultColor("bqmm_message_tip_background_color");
            }

            @Override
            public int getTextColor() {
                return ResourceHelper.getDefaultColor("bqmm_message_tip_text_color_1");
            }

            @Override
            public int getSecondaryTextColor() {
                return ResourceHelper.getDefaultColor("bqmm_message_tip_text_color_2");
            }
        });

        SdkManager.setTitleBarConfigProvider(new TitleBarConfigProvider() {
            @Override
            public int getBackgroundColor() {
                return ResourceHelper.getColor2("bqmm_titlebar_bg", 0xFF2E2E2E);
            }

            @Override
            public int getTitleTextColor() {
                return ResourceHelper.getColor2("bqmm_titletext_tc", 0xFFFFFFFF);
            }

            @Override
            public int getHeight() {
                // Uses the resource dimension if present, otherwise 55dp, then passes the result
                // through DisplayUtils.toPixels.
                return (int) DisplayUtils.toPixels(context,
                        ResourceHelper.getDimension("bqmm_titlebar_height", 55));
            }

            // Resolves the same way as the height, with 19 as the fallback dimension.
            @Override
            public int getTextSize() {
                return (int) DisplayUtils.toPixels(context,
                        ResourceHelper.getDimension("bqmm_title_text_size", 19));
            }
        });

        // Initialised from SdkCore's appId and appSecret rather than the arguments, and only after
        // SdkManager.init has run.
        EmojiCache.getInstance().init(context, SdkCore.appId, SdkCore.appSecret);
        EmojiCache.getInstance().setStickerListener(instance.stickerListener);
        SdkManager.setImageListener(instance.imageListener);
    }

    static Context getContext() {
        return instance.context;
    }

    public static DTStoreCollectionManagerConfigProvider getConfigProvider() {
        return configProvider;
    }

    static void setSendMessageListener(DTStoreSendMessageListener listener) {
        instance.sendMessageListener = listener;
    }

    static void reset() {
        SdkCore.instance.clearState();
        // Queued after any release, which drops the GIF listener, so the picked GIFs reach it again.
        // Posted as a callback rather than a 202 message, so it skips currentId and the event
        // uploads keep their schedule.
        instance.handler.post(new Runnable() {
            @Override
            public void run() {
                SdkManager.setImageListener(instance.imageListener);
            }
        });
    }

    /**
     * Queued behind any 202 work already posted, so earlier collection and logging calls run
     * before resources are released.
     */
    static void release() {
        instance.handler.obtainMessage(201).sendToTarget();
    }

    /**
     * The keyboard's context is cast to Activity. If the activity already has a scope that is not
     * an InputHelper, the keyboard is neither added nor bound, but it still counts as attached.
     */
    static void attachKeyboard(final DTStoreKeyboard keyboard) {
        EmojiCache.getInstance().attachKeyboard(keyboard);
        instance.keyboardAttached = true;
        Activity activity = (Activity) keyboard.getContext();
        InputHelper helper = null;
        ActivityScope scope = SdkCore.getKeyboard(activity);
        if (scope != null) {
            if (scope instanceof InputHelper) {
                helper = (InputHelper) scope;
            }
        } else {
            helper = new InputHelper(activity);
            SdkCore.registerKeyboard(helper);
        }

        if (helper != null) {
            helper.addKeyboard(keyboard);
            ListenerBinder.bindKeyboardListener(keyboard, helper);
        }

        enableWhenReady();
    }

    /**
     * Mirrors attachKeyboard for the edit view. Whichever call runs first for an activity creates
     * and registers the shared InputHelper, and the second call reuses it.
     */
    static void attachEditView(final DTStoreEditView editView) {
        EmojiCache.getInstance().attachEditView(editView);
        instance.editViewAttached = true;
        Activity activity = (Activity) editView.getContext();
        InputHelper helper = null;
        ActivityScope scope = SdkCore.getKeyboard(activity);
        if (scope != null) {
            if (scope instanceof InputHelper) {
                helper = (InputHelper) scope;
            }
        } else {
            helper = new InputHelper(activity);
            SdkCore.registerKeyboard(helper);
        }

        if (helper != null) {
            helper.addEditText(editView);
            ListenerBinder.bindEditViewListener(editView, helper);
        }

        enableWhenReady();
    }

    /**
     * Enables the cache only on the second of the two attach calls. For example, edit view first
     * gives true and false, so nothing happens, and the keyboard afterwards gives true and true,
     * so the cache is enabled.
     */
    private static void enableWhenReady() {
        if (instance.editViewAttached && instance.keyboardAttached) {
            EmojiCache.getInstance().enable();
        }
    }

    static void checkCollectionExists(final CollectionManager.ContentType contentType, final String id, final CollectionExistsCallback callback) {
        // Runs on the handler's thread, not the caller's.
        instance.handler.obtainMessage(202, new Runnable() {
            @Override
            public void run() {
                getCollectionManager().isCollected(contentType, id, callback);
            }
        }).sendToTarget();
    }

    static void addCollection(final CollectionManager.ContentType contentType, final String id, final DTOutcomeListener listener) {
        instance.handler.obtainMessage(202, new Runnable() {
            @Override
            public void run() {
                getCollectionManager().addToCollection(contentType, id, listener);
            }
        }).sendToTarget();
    }

    /**
     * Every log method queues its reporter call as a 202 message, so callers on any thread get
     * reports in the order they were posted.
     */
    public static void logEvent(final String eventId) {
        instance.handler.obtainMessage(202, new Runnable() {
            @Override
            public void run() {
                EventReporter.countEvent(eventId);
            }
        }).sendToTarget();
    }

    public static void logEventWithParams(final String eventId, final BQMMEventParam paramObj) {
        instance.handler.obtainMessage(202, new Runnable() {
            @Override
            public void run() {
                EventReporter.recordCount(eventId, paramObj);
            }
        }).sendToTarget();
    }

    public static void logStart(final String eventId) {
        instance.handler.obtainMessage(202, new Runnable() {
            @Override
            public void run() {
                EventReporter.startPageView(eventId);
            }
        }).sendToTarget();
    }

    public static void logEnd(final String eventId) {
        instance.handler.obtainMessage(202, new Runnable() {
            @Override
            public void run() {
                EventReporter.endPageView(eventId);
            }
        }).sendToTarget();
    }

    /**
     * Created lazily with the stored context, and recreated on the next call after
     * releaseResources sets it to null.
     */
    public static CollectionManager getCollectionManager() {
        if (instance.collectionManager == null) {
            instance.collectionManager = new CollectionManager(instance.context);
        }
        return instance.collectionManager;
    }

    /**
     * Initialises the event reporter and starts an upload before returning 0. Returning 0 is what
     * lets handleResult reach its 201 and 202 cases.
     */
    @Override
    protected int currentId() {
        EventReporter.INSTANCE.init(instance.context);
        EventReporter.INSTANCE.uploadNow(new EventUploader.UploadParams(SdkCore.appId, SdkCore.appSecret));
        return 0;
    }

    @Override
    protected String errorMessage(int errorCode) {
        return "";
    }

    @Override
    protected void handleResult(int requestCode, Message msg) {
        // 201 releases resources, 202 runs the Runnable carried by the message
        switch (requestCode) {
            case 0: {
                switch (msg.what) {
                    // Any requestCode other than 0, and any message other than 201 or 202, is
                    // ignored.
                    case 201: {
                        releaseResources();
                        return;
                    }
                    case 202: {
                        // A 202 message must carry a Runnable in obj, or the cast throws.
                        Runnable runnable = (Runnable) msg.obj;
                        runnable.run();
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                return;
            }
        }
    }

    /**
     * Clears the send listener and the collection manager but keeps the context and the attach
     * flags. After this, images and stickers are dropped until setSendMessageListener is called
     * again.
     */
    private void releaseResources() {
        AccessTokenManager.releaseInstance();
        SdkManager.release();

        sendMessageListener = null;
        collectionManager = null;
    }

}
