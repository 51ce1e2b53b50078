/*
 * Removes a batch of items from the collection once the status check passes. onSuccess turns each
 * (type, token) pair into the identifier the collection stores and POSTs the identifiers to
 * /user/collect/del through RemoveRequest. It then waits on the CollectionManager monitor for
 * RemoveResponseHandler, which deletes matching items locally only on a confirmed reply. Finally
 * it reports to the wrapped listener, if there is one, and notifies the collection listeners.
 */
package com.valnezo.store.cache;

import android.util.Pair;

import com.valnezo.util.JsonBuilder;
import com.valnezo.util.StringList;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.session.SessionToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class RemoveBatchListener implements DTOutcomeListener {
    /**
     * This is a raw list: each element must be a Pair of ContentType and String, or the cast in
     * onSuccess throws ClassCastException.
     */
    final List pairs;
    final DTOutcomeListener listener;
    final CollectionManager collectionManager;

    RemoveBatchListener(CollectionManager collectionManager, DTOutcomeListener listener, List pairs) {
        this.collectionManager = collectionManager;
        this.listener = listener;
        this.pairs = pairs;
    }

    @Override
    public void onSuccess() {
        if (collectionManager.collection == null) {
            if (listener != null) {
                listener.onFailure(-2, "Init error.");
            }
        } else {
            ArrayList<Pair<CollectionManager.ContentType, String>> codeList = new ArrayList<>(pairs.size());
            JsonBuilder builder = new JsonBuilder();
            StringList list = new StringList();
            // codeList keeps the type with each identifier for the local removal, while list holds
            // only the identifiers for the request body. For a sticker pair, the decoded payload
            // replaces the token in both.
            for (Object pair : pairs) {
                Pair<CollectionManager.ContentType, String> p = (Pair) pair;
                if (p.first == CollectionManager.ContentType.STICKER) {
                    SessionToken token = SessionToken.parse(p.second);
                    codeList.add(new Pair<>(p.first, token.payload));
                    list.add(token.payload);
                } else {
                    codeList.add(p);
                    list.add(p.second);
                }
            }
            builder.put("codes", list);
            // Only third_key goes into the query parameters; the codes travel in the body.
            HashMap<String, String> params = new HashMap<>();
            params.put("third_key", ValnezoCore.getUserId());
            boolean[] result = {false, false};
            ValnezoCore.runWithEngine(new RemoveRequest(this, params, builder, codeList, result));
            synchronized (collectionManager) {
                // If the reply has already arrived, there is no wait. Otherwise the wait lasts at
                // most 15000 ms, or until the reply arrives.
                long deadline = System.currentTimeMillis() + 1000 * 15;
                long remaining = 1000 * 15;
                // Waiting releases the monitor so the response handler can record its result. If
                // another notifyAll wakes the loop early, it waits again for what is left of the
                // 15 seconds.
                while (!result[0] && !result[1] && remaining > 0) {
                    try {
                        collectionManager.wait(remaining);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    remaining = deadline - System.currentTimeMillis();
                }
            }
            // Any outcome other than confirmed success clears synced, which forces a full fetch on
            // the next status check.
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

    @Override
    public void onFailure(int code, String message) {
        if (listener != null)
            listener.onFailure(code, message);
    }
}
