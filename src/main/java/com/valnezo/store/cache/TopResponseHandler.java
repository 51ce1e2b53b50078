/*
 * Applies a reorder reply while holding the CollectionManager monitor. Status 0 alone counts as
 * success. On success, matching items are taken out of the collection and put back at its front in
 * the requested order, and result[0] is set. Any other status, or a transport failure, sets
 * result[1], and in either case notifyAll wakes the waiting TopBatchListener.
 */
package com.valnezo.store.cache;

import android.text.TextUtils;
import android.util.Pair;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.store.api.ParsedResponse;
import com.valnezo.store.emoji.model.EmojiItem;

import java.util.Iterator;
import java.util.LinkedList;

class TopResponseHandler extends HttpRequest.ResponseCallback {
    final TopRequest request;

    TopResponseHandler(TopRequest request, AsyncCallback.ExecType execType) {
        super(execType);
        this.request = request;
    }

    @Override
    protected void onSuccess(Object result) {
        handleResponse((String) result);
    }

    protected void handleResponse(String result) {
        synchronized (request.owner.collectionManager) {
            ParsedResponse<String> response = new ParsedResponse<>(result, FieldReader.STRING_FIELD);
            if (response.statusCode == 0) {
                // Walk the requested items backwards so the first one ends up on top
                LinkedList<Object> topList = new LinkedList<>();
                // For example, take items [A, B] and the collection [X, A, B]. At i=1, B is moved,
                // giving topList [B]; at i=0, A is moved, giving [B, A]. Calling addFirst for B
                // and then for A gives [A, B, X].
                for (int i = request.items.size() - 1; i >= 0; --i) {
                    Pair<CollectionManager.ContentType, String> item = request.items.get(i);
                    Iterator<EmojiItem> iterator = request.owner.collectionManager.collection
                            .iterator();
                    // Every match is moved, so all duplicates of one item come to the front; items
                    // not in the collection are skipped.
                    while (iterator.hasNext()) {
                        EmojiItem item2 = iterator.next();
                        if (TextUtils.equals(item.first.value, item2.emojiType) && item2.emoji != null && TextUtils.equals(item.second, item2.emoji.getIdentifier())) {
                            topList.add(item2);
                            iterator.remove();
                        }
                    }
                }
                for (Object item : topList) {
                    request.owner.collectionManager.collection.addFirst((EmojiItem) item);
                }
                request.result[0] = true;
            }
            else {
                request.result[1] = true;
            }
            request.owner.collectionManager.notifyAll();
        }
    }

    @Override
    protected void onFailure(int code, String reason) {
        synchronized (request.owner.collectionManager) {
            request.result[1] = true;
            request.owner.collectionManager.notifyAll();
        }
    }
}
