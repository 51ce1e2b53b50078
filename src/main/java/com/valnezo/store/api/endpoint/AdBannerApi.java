/*
 * Fetches one ad banner by id with a GET request and parses the body with AdBannerParser into a
 * StoreSingleResponse. It passes that result, or a transport failure's code and reason, on to the
 * caller's StoreCallback.
 */
package com.valnezo.store.api.endpoint;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.store.api.StoreApiBase;
import com.valnezo.store.api.StoreCallback;
import com.valnezo.store.api.StoreSingleResponse;
import com.valnezo.store.api.model.EmojiBanner;
import com.valnezo.store.api.parser.AdBannerParser;

public class AdBannerApi extends StoreApiBase {

    public void fetchAdBanner(String adId, final StoreCallback<EmojiBanner> callback) {
        // The id is appended to the path unchanged, so the caller must supply it ready for a URL.
        request("/ad_banner/" + adId,
                new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                    @Override
                    protected void onSuccess(Object data) {
                        handleBody((String)data);
                    }

                    // Parsing happens here, so the callback gets the wrapped response object, not
                    // the body string. A transport failure skips parsing entirely.
                    protected void handleBody(String data) {
                        StoreSingleResponse<EmojiBanner> result = new
                                StoreSingleResponse<>(data,
                                new AdBannerParser());
                        callback.callSuccess(result);
                    }

                    @Override
                    protected void onFailure(int code, String reason) {
                        callback.callFailure(code, reason);
                    }

                });
    }

}
