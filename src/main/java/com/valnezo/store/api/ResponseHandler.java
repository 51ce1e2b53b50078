package com.valnezo.store.api;

import android.util.Log;

public abstract class ResponseHandler<T> {

    /**
     * parsedResponse must not be null. Only status 0 counts as success, and data may still be null
     * then.
     */
    public void onResult(ParsedResponse<T> parsedResponse) {
        if (parsedResponse.statusCode == 0) {
            onSuccess(parsedResponse.data, parsedResponse.expiresIn);

        } else {
            onError(parsedResponse.statusCode, parsedResponse.message);
        }
    }

    /**
     * On getting response data successfully. The data may be null.
     */
    public abstract void onSuccess(T data, long expiresIn);

    /**
     * On getting responded status code indicates an error.
     */
    public void onError(int errorCode, String errorMessage) {
        // Default only logs. Override it to react to errors.
        Log.w("ValnezoStore", "Responded " + errorCode + " " + errorMessage);
    }

}
