/*
 * Applies a removal reply while holding the CollectionManager monitor. Success means status 0 with
 * a data field equal to the string "true". On success, every collection item whose type and
 * identifier match a requested pair is removed, and result[0] is set. Any other reply, or a
 * transport failure, sets result[1], and notifyAll wakes the waiting RemoveBatchListener.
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

class RemoveResponseHandler extends HttpRequest.ResponseCallback {
    final RemoveRequest request;

    RemoveResponseHandler(RemoveRequest request, AsyncCallback.ExecType execType) {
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
            if (response.statusCode == 0 && TextUtils.equals("true", response.data)) {
                // Each pair scans the whole collection, so all duplicate entries of one item are
                // removed, and pairs with no match are skipped without error. For example, the
                // pair (gif, A) against the collection [A, B, A] leaves [B].
                for (Object item : request.items) {
                    Pair<CollectionManager.ContentType, String> p = (Pair) item;
                    Iterator<EmojiItem> iterator = request.owner.collectionManager.collection
                            .iterator();
                    while (iterator.hasNext()) {
                        EmojiItem i = iterator.next();
                        // Items with a null emoji never match and are kept.
                        if (TextUtils.equals(p.first.value, i.emojiType) && i.emoji != null && TextUtils
                                .equals(p.second, i.emoji.getIdentifier()))
                            iterator.remove();
                    }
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
