/*
 * Keeps the user's emoji collection in memory and in preferences, and runs every collection
 * operation behind a status check. Each public operation posts message 1001 to the inherited
 * handler, carrying a DTOutcomeListener. handleResult then calls that listener's onSuccess when
 * its error code is 0 and onFailure otherwise. currentId compares the current open id with the
 * stored one and fetches the list again when they differ or when synced is false. The instance
 * itself is the monitor shared by every waiter and response callback in this package, so each
 * notifyAll wakes all of them, and each rechecks its own flags.
 */
package com.valnezo.store.cache;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valnezo.sdk2.AppContext;
import com.valnezo.a.promotion.OpenIdCallback;
import com.valnezo.a.net.HandlerClient;
import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.util.PrefStore;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.task.AppTask;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.api.ParsedResponse;
import com.valnezo.store.api.ResponseHandler;
import com.valnezo.store.emoji.model.EmojiItem;
import com.valnezo.store.emoji.model.EmojiItemList;
import com.valnezo.store.session.SessionToken;
import com.valnezo.store.visible.callback.CollectionExistsCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class CollectionManager extends HandlerClient {
    private final PrefStore store;
    private String openId = null;
    private boolean initialized = false;
    /**
     * Set only after a successful fetch. The add, remove and top listeners clear it when a request
     * does not succeed. While it is true and the open id is unchanged, currentId skips the
     * network.
     */
    boolean synced = false;
    /**
     * Null until the stored list loads or a fetch succeeds, and the operations report "Init
     * error." while it is null. The response handlers change it in place under this monitor.
     */
    EmojiItemList collection;
    /**
     * Listeners are held weakly, so each caller must keep its own reference; cleared references
     * stay in the list and are skipped.
     */
    private ArrayList<WeakReference<CollectionListener>> listeners = new ArrayList<>();

    private enum StorageKey implements PrefStore.PrefKey {
        OPEN_ID("O_ccc"),
        LIST("L_LLa");

        private String key;

        StorageKey(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    /**
     * Sends a GET to /user/collect/list for the current user. It passes the parsed list, or the
     * transport error code and reason, to the given ResponseHandler.
     */
    private class FetchCollectionTask implements AppTask {
        ResponseHandler<EmojiItemList> callback;

        FetchCollectionTask(ResponseHandler<EmojiItemList> callback) {
            this.callback = callback;
        }

        @Override
        public void execute(AppContext context) {
            HashMap<String, String> params = new HashMap<>();
            params.put("third_key", ValnezoCore.getUserId());
            params.put("ssl_res", "true");
            context.getHttpClient().get("/user/collect/list", params,
                    new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {
                        @Override
                        protected void onSuccess(Object result) {
                            handleResponse((String) result);
                        }

                        protected void handleResponse(String result) {
                            callback.onResult(new ParsedResponse<>(result, EmojiItemList.PARSER));
                        }

                        @Override
                        protected void onFailure(int code, String reason) {
                            callback.onError(code, reason);
                        }
                    });
        }
    }

    public CollectionManager(Context context) {
        store = new PrefStore("valnezo.api.plus.COLLECTION", context);
        sendKeepAlive();
    }

    @Override
    protected int currentId() {
        // initialized stays false unless both the open id and a parseable list are stored, so the
        // load from preferences is tried again on later calls until it succeeds once.
        if (!initialized) {
            openId = store.getString(StorageKey.OPEN_ID, null);
            if (openId != null) {
                String listJson = store.getString(StorageKey.LIST, null);
                if (listJson != null)
                    try {
                        JSONArray json = new JSONArray(listJson);
                        collection = new EmojiItemList(json);
                        initialized = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
        // Single-element arrays let the anonymous callback hand back its result; they are read and
        // written under this monitor.
        boolean[] requestFinished = {false};
        String[] innerOpenId = {null};
        ValnezoCore.requestOpenId(new OpenIdCallback() {
            @Override
            public void onOpenId(String result) {
                synchronized (CollectionManager.this) {
                    innerOpenId[0] = result;
                    requestFinished[0] = true;
                    CollectionManager.this.notifyAll();
                }
            }
        });
        // Waits up to 8 times, doubling the interval from 80 ms
        synchronized (this) {
            // Waits of 80, 160, 320 and so on up to 10240 ms add up to at most about 20.4 seconds.
            // Every wakeup uses one of the eight tries, including one caused by another
            // operation's notifyAll. An interrupt skips the doubling but does not stop the loop.
            for (int iterations = 8, sleepPeriod = 80; iterations-- > 0 && !requestFinished[0]; ) {
                try {
                    this.wait(sleepPeriod);
                    sleepPeriod *= 2;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // If no open id arrives within the wait, the result is 500, even when a cached list was
        // loaded.
        if (innerOpenId[0] != null) {
            String currentOpenId = innerOpenId[0];
            // A list already fetched for the same open id is reused without a request.
            if (synced && TextUtils.equals(currentOpenId, openId)) {
                return 0;
            }
            boolean[] success = {false};
            boolean[] fail = {false};
            ValnezoCore.runWithEngine(new FetchCollectionTask(new ResponseHandler<EmojiItemList>() {
                @Override
                public void onSuccess(EmojiItemList result, long timestamp) {
                    synchronized (CollectionManager.this) {
                        // The open id and the list are saved before the in-memory copy is
                        // replaced, so a later process start can load the same list through the
                        // preference path above.
                        store.putString(StorageKey.OPEN_ID, currentOpenId);
                        store.putString(StorageKey.LIST, result.toJsonArray().toString());
                        openId = currentOpenId;
                        collection = result;
                        synced = true;
                        success[0] = true;
                        CollectionManager.this.notifyAll();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    synchronized (CollectionManager.this) {
                        fail[0] = true;
                        CollectionManager.this.notifyAll();
                    }
                }
            }));
            synchronized (this) {
                // This uses the same schedule as the open id wait. A fetch that answers after the
                // wait gives up still saves the list and sets synced, but this call has already
                // returned 500.
                for (int iterations = 8, sleepPeriod = 80; iterations-- > 0 && !success[0] && !fail[0]; ) {
                    try {
                        this.wait(sleepPeriod);
                        sleepPeriod *= 2;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (success[0]) {
                // Listeners get a snapshot only after a fresh fetch; the fast path above leaves
                // them alone.
                notifyListeners();
                return 0;
            } else {
                return 500;
            }
        } else {
            return 500;
        }
    }

    @Override
    protected String errorMessage(int errorCode) {
        return null;
    }

    public void isCollected(ContentType type, String content, final CollectionExistsCallback callback) {
        // The check runs only after the status check passes. It uses the same type and identifier
        // match as AddListener to decide whether the item exists. A failed status check is logged
        // and reported as 20001, whatever its own code was.
        handler.obtainMessage(1001, new DTOutcomeListener() {
            @Override
            public void onSuccess() {
                String payload = content;
                if (type == ContentType.STICKER)
                    payload = SessionToken.parse(content).payload;
                if (collection == null) {
                    callback.onFailure(-2, "Init error.");
                } else {
                    boolean exists = false;
                    for (EmojiItem item : collection)
                        if (TextUtils.equals(item.emojiType, type.value) && item.emoji != null
                                && TextUtils.equals(item.emoji.getIdentifier(), payload)) {
                            exists = true;
                            break;
                        }
                    callback.onSuccess(exists);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.w("ValnezoStore", "Collection manager faced error " + code + " " + message);
                callback.onFailure(20001, "Collection Manager internal error.");
            }
        }).sendToTarget();
    }

    /**
     * sessionToken is decoded only for STICKER; for GIF it is used as the identifier itself.
     */
    public void addToCollection(ContentType type, String sessionToken, DTOutcomeListener listener) {
        handler.obtainMessage(1001, new AddListener(this, type, sessionToken, listener)).sendToTarget();
    }

    /**
     * Each pair holds a content type and its token or identifier. The list is read when the posted
     * listener runs, not when this method is called.
     */
    public void removeBatch(List<Pair<ContentType, String>> sessionTokens, DTOutcomeListener outcome) {
        handler.obtainMessage(1001, new RemoveBatchListener(this, outcome, sessionTokens)).sendToTarget();
    }

    public void topBatch(List<Pair<ContentType, String>> sessionTokens, DTOutcomeListener outcome) {
        handler.obtainMessage(1001, new TopBatchListener(this, outcome, sessionTokens)).sendToTarget();
    }

    @Override
    protected void handleResult(int errorCode, Message msg) {
        // Only message 1001 is handled; the error code received decides between onSuccess and
        // onFailure with a fixed message.
        switch (msg.what) {
            case 1001:
                DTOutcomeListener listener = (DTOutcomeListener)msg.obj;
                if (errorCode == 0)
                    listener.onSuccess();
                else
                    listener.onFailure(errorCode, "Status check failed.");
                break;
        }
    }

    public enum ContentType {
        /**
         * value is the string sent as emoji_type and compared with each EmojiItem.emojiType for
         * this kind.
         */
        GIF("gif"),
        STICKER("emoji");

        public final String value;

        ContentType(String value) {
            this.value = value;
        }

        /**
         * Unknown values, and null, give null rather than an exception.
         */
        public static ContentType fromValue(String value) {
            if (TextUtils.equals(value, "gif"))
                return GIF;
            else if (TextUtils.equals(value, "emoji"))
                return STICKER;
            else
                return null;
        }
    }

    public interface CollectionListener {
        void onCollectionChanged(ArrayList<EmojiItem> list);
    }

    /**
     * Each listener gets its own ArrayList copy, so changing that copy cannot alter the
     * collection; a null collection is passed on as null.
     */
    final void notifyListeners() {
        for (WeakReference<CollectionListener> reference : listeners) {
            CollectionListener listener = reference.get();
            if (listener != null) {
                if (collection != null)
                    listener.onCollectionChanged(new ArrayList<>(collection));
                else
                    listener.onCollectionChanged(null);
            }
        }
    }

    public void addListener(CollectionListener listener) {
        listeners.add(new WeakReference<>(listener));
        // The new listener gets the current snapshot at once, built the same way as in
        // notifyListeners.
        if (collection != null)
            listener.onCollectionChanged(new ArrayList<>(collection));
        else
            listener.onCollectionChanged(null);
    }
}
