/*
 * Requests the preload category set with a GET to a fixed path and returns it as an ApiResult of
 * PackageCategory. It also carries an expiry value when the server supplies one. parseResponse
 * copies the code and message, parses the optional single "data" category and the optional
 * "data_list", and reads "expires_in". isValid accepts the result if the single category has a
 * guid or the list is non-empty. parseCategory and parsePackages build the model objects. Any
 * JSONException or transport failure goes to callback.onError.
 */
package com.ixdetec.sop.api.category;

import com.ixdetec.sop.api.client.ApiCallback;
import com.ixdetec.sop.api.client.ApiClient;
import com.ixdetec.sop.api.client.ResultCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ApiResult;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreloadCategoryApi extends ApiClient {
    public void loadPreloadCategories(final ApiCallback<PackageCategory> callback) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    ApiResult<PackageCategory> apiResult = parseResponse(response);
                    // An expiry alone does not make a result valid; only the category content is
                    // checked.
                    if (isValid(apiResult)) {
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onError(new Exception("response is empty or not right"));
                    }
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        };

        // The path is a fixed literal, and the '$' is part of the string, not a placeholder.
        this.get("/category/code/recommend$preloads", resultCallback);
    }

    private ApiResult<PackageCategory> parseResponse(ApiResponse response) throws JSONException {
        ApiResult<PackageCategory> apiResult = new ApiResult<PackageCategory>();
        apiResult.setCode(response.getCode());
        apiResult.setMessage(response.getMessage());

        JSONObject bodyJson = new JSONObject(response.getBody());
        JSONObject data = null;

        if (!bodyJson.isNull("data")) {
            // getJSONObject throws if "data" is present but is not an object, which fails the
            // whole response.
            data = bodyJson.getJSONObject("data");
        }

        apiResult.setData(parseCategory(data));
        apiResult.setDataList(parseCategories(bodyJson.optJSONArray("data_list")));

        // expires_in is optional, and setExpiresIn is skipped when it is absent or null. getLong
        // also accepts a numeric string and throws on anything non-numeric. For example,
        // "expires_in": 3600 stores 3600 in whatever unit the server sends.
        if(!bodyJson.isNull("expires_in")){
            long expire = bodyJson.getLong("expires_in");
            apiResult.setExpiresIn(expire);
        }

        return apiResult;
    }

    protected Boolean isValid(ApiResult<PackageCategory> apiResult){
        PackageCategory category = apiResult.getData();
        List<PackageCategory> categories = apiResult.getDataList();

        // Valid when data has a guid or data_list is non-empty. Example: data null with a
        // one-entry data_list is valid even without expires_in.
        if((null != category && null != category.getGuid()) || ( null != categories && !categories.isEmpty()) ){
            return true;
        }else {
            return false;
        }
    }

    private PackageCategory parseCategory(JSONObject category) throws JSONException {
        if (null == category) {
            return null;
        }

        PackageCategory result = new PackageCategory();
        // guid, category_name, emoticion_packages and code are required. Any missing key throws
        // and ends in onError.
        result.setGuid(category.getString("guid"));
        result.setCategoryName(category.getString("category_name"));
        result.setEmoticonPackages(parsePackages(category.getJSONArray("emoticion_packages")));
        result.setCodeField(category.getString("code"));

        // isActive and region are read only when present and non-null, so absent values leave the
        // setters uncalled.
        if (!category.isNull("isActive") && null != category.get("isActive")) {
            result.setIsActive(category.getBoolean("isActive"));
        }

        if (!category.isNull("region") && null != category.get("region")) {
            result.setRegion(category.getString("region"));
        }

        return result;
    }


    private List<PackageCategory> parseCategories(JSONArray categories) throws JSONException {
        if (null == categories) {
            return null;
        }

        List<PackageCategory> categoriesList = new ArrayList<PackageCategory>();
        for (int i = 0; i < categories.length(); i++) {
            // Elements are parsed in array order with the same required-key rules, so one
            // incomplete category fails the whole list.
            categoriesList.add(parseCategory(categories.getJSONObject(i)));
        }

        return categoriesList;
    }

    private List<EmoticonPackage> parsePackages(JSONArray emoticionPackages) throws JSONException {
        // A null array gives a null list, and an empty array gives an empty list.
        if (null == emoticionPackages) {
            return null;
        }

        List<EmoticonPackage> packages = new ArrayList<EmoticonPackage>();
        for (int i = 0; i < emoticionPackages.length(); i++) {
            // Each element must be a JSON object for getJSONObject. EmoticonPackage.fromJSON
            // builds the package.
            packages.add(EmoticonPackage.fromJSON(emoticionPackages.getJSONObject(i)));
        }
        return packages;
    }
}
