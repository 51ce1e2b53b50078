/*
 * Base callback that takes a parsed StoreResponse and decides the outcome from whether it carries
 * data. With data it calls onSuccess with the data and expiry; without data it logs the reply and
 * reports failure 404. The error code itself is not checked.
 */
package com.valnezo.store.api;

import android.util.Log;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;

public abstract class StoreCallback<D> extends HttpRequest.ResponseCallback {

    protected StoreCallback() {
        super(AsyncCallback.ExecType.Current);
    }

    protected StoreCallback(AsyncCallback.ExecType execType) {
        super(execType);
    }

    protected void handleResponse(StoreResponse<D> response) {
        if (response != null) {
            D data = response.getData();
            if (data != null) {
                onSuccess(data, response.getExpiresIn());

            } else {
                logResponse(response);
                onFailure(404, "Response is empty or not right.");
            }
        } else {
            // A null response is thrown as an exception here rather than reported through
            // onFailure.
            throw new RuntimeException("Succeeded with null response.");
        }
    }

    protected abstract void onSuccess(D response, long expiresIn);

    @Override
    protected abstract void onFailure(int code, String reason);

    void logResponse(StoreResponse response) {
        Log.w("ValnezoStore", "Responded " + response.getErrorCode() + " " + response.getMessage());
    }

    /**
     * Raw result from the request layer. It must be a StoreResponse or the cast fails.
     */
    @Override
    protected void onSuccess(Object resultData) {
        handleResponse((StoreResponse)resultData);
    }

}
