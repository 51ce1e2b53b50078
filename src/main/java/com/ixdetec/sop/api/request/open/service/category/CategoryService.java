/*
 * Requests the category list through requestData on a fixed path with no parameters. The anonymous
 * DataReader turns the JSON object it is handed into a PackageCategory, and the callback gets the
 * result or the error.
 */
package com.ixdetec.sop.api.request.open.service.category;

import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;
import com.ixdetec.sop.api.request.ApiClient;
import com.ixdetec.sop.api.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the store categories ("/category"); the answer's data_list holds them.
 */
public class CategoryService extends ApiClient {

    public void getCategoryList(ResponseCallback<PackageCategory> callback) {
        // The path never varies, so every call asks for the same list.
        requestData("/category", null, new DataReader<PackageCategory>() {
            @Override
            public PackageCategory read(JSONObject json) throws JSONException {
                return PackageCategory.fromJSON(json);
            }
        }, callback);
    }
}
