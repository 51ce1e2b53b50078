/*
 * Shared base for the store endpoint classes. It fetches the loaded AccessTokenManager and sends
 * GET or POST requests through it, and has helpers for wrapping a reply and logging an error
 * reply.
 */
package com.valnezo.store.api;

import android.util.Log;

import com.valnezo.sdk.cache.ModelParser;
import com.valnezo.a.net.HttpRequest;
import com.valnezo.store.AccessTokenManager;

public class StoreApiBase {

    /**
     * request and requestWithBody both go through here, so calling an endpoint before the store is
     * loaded throws IllegalStateException instead of sending anything.
     */
    public static AccessTokenManager requireStore() {
        AccessTokenManager store = AccessTokenManager.getInstance();

        if (store == null) {
            throw new IllegalStateException("The ValnezoStore must be loaded before calling any remote API.");
        }

        return store;
    }

    protected <D> StoreSingleResponse<D> createRequest(String json,
            ModelParser<D> dispatcher) {
        return new StoreSingleResponse<>(json, dispatcher);
    }

    protected void request(String path, HttpRequest.ResponseCallback<String> callback) {
        requireStore().get(path, null, callback);
    }

    protected void requestWithBody(String path, byte[] body, HttpRequest.ResponseCallback<String> callback) {
        requireStore().post(path, null, body, callback);
    }

    /**
     * Static so that static senders such as CallbackApi.reportPackageAction can log bad replies
     * too.
     */
    protected static void logResponse(StoreResponse response) {
        Log.w("ValnezoStore", "Responded " + response.getErrorCode() + " " + response.getMessage());
    }

}
