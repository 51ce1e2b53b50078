/*
 * Requests a package by guid through requestData with no parameters. Its DataReader builds an
 * EmoticonPackage from the JSON object passed in, and the callback receives the result or the
 * error.
 */
package com.ixdetec.sop.api.request.service.open.packages;

import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.request.ApiClient;
import com.ixdetec.sop.api.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a package with its emojis ("/package/{guid}").
 */
public class PackageDetailRequest extends ApiClient {

    public void getPackageDetail(String guid, ResponseCallback<EmoticonPackage> callback) {
        // The guid goes into the path as is; a null guid would request "/package/null".
        requestData("/package/" + guid, null, new DataReader<EmoticonPackage>() {
            @Override
            public EmoticonPackage read(JSONObject json) throws JSONException {
                return EmoticonPackage.fromJSON(json);
            }
        }, callback);
    }
}
