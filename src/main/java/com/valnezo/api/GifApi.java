/*
 * Fetches pages of GIFs from the trending and search endpoints through the ValnezoClient held by
 * the Holder base, and turns each JSON reply into a list for a GifCallback. Both methods build a
 * query map, pass it to getWithParams with a callback marked Heavy, and on success parse the body
 * with ApiResponse and ArrayParser. Transport failures pass their code and text through unchanged,
 * and a body that yields no list is reported as error 500.
 */
package com.valnezo.api;

import com.valnezo.api.parse.array.ArrayParser;
import com.valnezo.api.request.RequestTask;
import com.valnezo.executor.TaskCallback;
import com.valnezo.holder.Holder;
import com.valnezo.sdk.cache.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;

public final class GifApi extends Holder<ValnezoClient> {
    public GifApi(final ValnezoClient valnezoClient) {
        super(valnezoClient);
    }

    /**
     * The first int is sent as query parameter p and the second as size, both as decimal strings;
     * for example i=2 and i2=30 send p=2 and size=30.
     */
    public final void loadTrending(final int i, final int i2, final GifCallback callback) {
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("p", String.valueOf(i));
        hashMap.put("size", String.valueOf(i2));
        ((ValnezoClient)getValue()).getWithParams("/gifs/trending", hashMap, new RequestTask.Callback(TaskCallback.ExecType.Heavy) {
            public final void onFailure(final int errorCode, final String errorInfo) {
                callback.onError(errorCode, errorInfo);
            }

            public final void onSuccess(final Object result) {
                ArrayList gifs = (ArrayList) new ApiResponse<>((String)result, new ArrayParser()).getData();
                // Only a null from getData takes the error path; an empty list still reaches
                // onGifs.
                if (gifs != null) {
                    callback.onGifs(gifs);
                }
                else {
                    callback.onError(500, "Failed parsing gif list.");
                }
            }
        });
    }

    public final void search(final CharSequence charSequence, final int i, final int i2, final GifCallback callback) {
        HashMap hashMap = new HashMap<String, String>();
        // The query text is taken with toString, so any CharSequence works, but a null one throws
        // here before any request is made.
        hashMap.put("q", charSequence.toString());
        hashMap.put("p", String.valueOf(i));
        hashMap.put("size", String.valueOf(i2));
        ((ValnezoClient)getValue()).getWithParams("/gifs/search", hashMap, new RequestTask.Callback(TaskCallback.ExecType.Heavy) {
            public final void onFailure(final int errorCode, final String errorInfo) {
                callback.onError(errorCode, errorInfo);
            }

            public final void onSuccess(final Object result) {
                ApiResponse response = new ApiResponse<>((String)result, new ArrayParser());
                ArrayList gifs = (ArrayList) response.getData();
                if (gifs != null) {
                    callback.onGifs((ArrayList) response.getData());
                }
                else {
                    callback.onError(500, "Failed parsing gif list.");
                }
            }
        });
    }
}
