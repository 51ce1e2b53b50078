/*
 * Requests a banner through the inherited requestData with the id in the path and no parameters.
 * The anonymous DataReader builds AdBannerInfo from the JSON object it is handed, and the callback
 * receives the result or the error.
 */
package com.ixdetec.sop.api.request.open.service.banner;

import com.ixdetec.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.sop.api.request.ApiClient;
import com.ixdetec.sop.api.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a store banner ("/ad_banner/{id}", e.g. "index") with its packages.
 */
public class AdBannerService extends ApiClient {

    public void getAdBanner(String id, ResponseCallback<AdBannerInfo> callback) {
        // The id is concatenated unencoded, so it must already be usable as a path segment.
        requestData("/ad_banner/" + id, null, new DataReader<AdBannerInfo>() {
            @Override
            public AdBannerInfo read(JSONObject json) throws JSONException {
                return AdBannerInfo.fromJSON(json);
            }
        }, callback);
    }
}
