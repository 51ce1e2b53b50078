/*
 * Handles the reply to an add request while holding the CollectionManager monitor. A parsed reply
 * with status 0 and an item puts that item at the front of the collection and sets result[0]. Any
 * other reply, and any transport failure, sets result[1]. Both paths end with notifyAll, so the
 * AddListener waiting on the same monitor wakes and reads the flags.
 */
package com.valnezo.store.cache;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.store.api.ParsedResponse;
import com.valnezo.store.emoji.model.EmojiItem;

class AddResponseHandler extends HttpRequest.ResponseCallback {
    final AddRequest request;

    AddResponseHandler(AddRequest request, AsyncCallback.ExecType execType) {
        super(execType);
        this.request = request;
    }

    @Override
    protected void onSuccess(Object result) {
        handleResponse((String) result);
    }

    protected void handleResponse(String result) {
        synchronized (request.owner.collectionManager) {
            ParsedResponse<EmojiItem> response = new ParsedResponse<>(result, EmojiItem.PARSER);
            if (response.statusCode == 0 && response.data != null) {
                request.owner.collectionManager.collection.addFirst(response.data);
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
