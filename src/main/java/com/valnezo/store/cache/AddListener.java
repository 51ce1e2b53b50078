/*
 * Carries out one add-to-collection request once the collection status check has passed. onSuccess
 * checks the item against the cached collection, sends a GET to /user/collect/add through
 * AddRequest, and then blocks on the CollectionManager monitor until AddResponseHandler sets a
 * result flag or 15 seconds pass. The response handler updates the collection under the same
 * monitor. After the wait, the outcome goes to the wrapped listener and a fresh snapshot goes to
 * the collection listeners. The wrapped listener may be null, and every report to it is skipped
 * then.
 */
package com.valnezo.store.cache;

import android.text.TextUtils;

import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.emoji.model.EmojiItem;
import com.valnezo.store.session.SessionToken;

import java.util.HashMap;

class AddListener implements DTOutcomeListener {
    final CollectionManager.ContentType type;
    final String id;
    final DTOutcomeListener listener;
    final CollectionManager collectionManager;

    AddListener(CollectionManager collectionManager, CollectionManager.ContentType type, String id, DTOutcomeListener listener) {
        this.collectionManager = collectionManager;
        this.type = type;
        this.id = id;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // For stickers the id is an encoded token, so only its decoded payload is sent and
        // compared; GIF ids are used as given.
        String payload = id;
        if (type == CollectionManager.ContentType.STICKER)
            payload = SessionToken.parse(id).payload;
        if (collectionManager.collection == null) {
            if (listener != null) {
                listener.onFailure(-2, "Init error.");
            }
        } else if (collectionManager.collection.size() >= 300) {
            if (listener != null) {
                listener.onFailure(1, "Collection reached max capacity.");
            }
        } else {
            boolean exists = false;
            // An item is a duplicate only when both its emoji type and its identifier match; items
            // with a null emoji never match.
            for (EmojiItem item : collectionManager.collection)
                if (TextUtils.equals(item.emojiType, type.value) && item.emoji != null && TextUtils
                        .equals(item.emoji.getIdentifier(), payload)) {
                    exists = true;
                    break;
                }
            if (exists) {
                if (listener != null)
                    listener.onFailure(2, "Already in collection.");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("third_key", ValnezoCore.getUserId());
                params.put("emoji_type", type.value);
                params.put("emoji_data", payload);
                params.put("ssl_res", "true");
                // result[0]: request succeeded, result[1]: request failed
                boolean[] result = {false, false};
                ValnezoCore.runWithEngine(new AddRequest(this, params, result));
                // Waiting releases this monitor, which lets AddResponseHandler enter it to set its
                // flag and call notifyAll. Reading the flags under the same lock makes the
                // handler's writes visible here.
                synchronized (collectionManager) {
                    // If the reply has already arrived, there is no wait. Otherwise the wait lasts
                    // at most 15000 ms, or until the reply arrives.
                    long deadline = System.currentTimeMillis() + 1000 * 15;
                    long remaining = 1000 * 15;
                    while (!result[0] && !result[1] && remaining > 0) {
                        try {
                            collectionManager.wait(remaining);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        // Any notifyAll on the shared monitor wakes this loop, so the remaining
                        // time is recomputed. If it is woken after 4000 ms with no flag set, it
                        // waits again for about 11000 ms.
                        remaining = deadline - System.currentTimeMillis();
                    }
                }
                // A timeout, an error reply or an interrupt clears synced, so the next status
                // check fetches the whole list again instead of trusting the local copy.
                if (!result[0])
                    collectionManager.synced = false;
                if (listener != null) {
                    if (result[0])
                        listener.onSuccess();
                    else {
                        listener.onFailure(500, "Server returned error response.");
                    }
                }
                collectionManager.notifyListeners();
            }
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (listener != null)
            listener.onFailure(code, message);
    }
}
