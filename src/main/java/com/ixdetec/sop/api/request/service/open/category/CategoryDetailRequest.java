/*
 * Requests one category through requestData, with the code placed in the path and no parameters.
 * The DataReader reads the JSON object it receives into a PackageCategory, which then goes to the
 * callback.
 */
package com.ixdetec.sop.api.request.service.open.category;

import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;
import com.ixdetec.sop.api.request.ApiClient;
import com.ixdetec.sop.api.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one category by its code ("/category/code/{code}", e.g. "default") with its packages.
 */
public class CategoryDetailRequest extends ApiClient {

    public void getCategoryDetailsByCode(String code, ResponseCallback<PackageCategory> callback) {
        // The code is concatenated unencoded, so characters such as '/' or spaces change the path;
        // pass a plain segment.
        requestData("/category/code/" + code, null, new DataReader<PackageCategory>() {
            @Override
            public PackageCategory read(JSONObject json) throws JSONException {
                return PackageCategory.fromJSON(json);
            }
        }, callback);
    }
}
