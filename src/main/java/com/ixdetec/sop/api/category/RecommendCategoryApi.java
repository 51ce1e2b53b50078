/*
 * Loads the recommended categories with a GET to /category/code/recommend and returns them as an
 * ApiResult of PackageCategory. The callback chain matches the other category loaders.
 * parseResponse reads the optional "data" category and the optional "data_list" list. isValid
 * decides between onSuccess and onError, and JSON or transport errors also reach onError.
 * parseCategory, parseCategories and parsePackages turn the JSON into model objects.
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

public class RecommendCategoryApi extends ApiClient {
    public void loadRecommendedCategories(final ApiCallback<PackageCategory> callback) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                ApiResult<PackageCategory> apiResult;
                try {
                    // Any JSONException thrown while parsing skips the validity check and goes
                    // straight to the catch.
                    apiResult = parseResponse(response);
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

        // The path is a fixed literal with no parameters.
        this.get("/category/code/recommend", resultCallback);
    }

    private ApiResult<PackageCategory> parseResponse(ApiResponse response) throws JSONException {
        ApiResult<PackageCategory> apiResult = new ApiResult<PackageCategory>();
        apiResult.setCode(response.getCode());
        apiResult.setMessage(response.getMessage());
        JSONObject bodyJson = new JSONObject(response.getBody());
        JSONObject data = null;
        // Missing and JSON-null "data" are treated alike, so data stays null.
        if (!bodyJson.isNull("data")) {
            data = bodyJson.getJSONObject("data");
        }
        apiResult.setData(parseCategory(data));
        // data_list may be missing. optJSONArray then returns null rather than throwing.
        apiResult.setDataList(parseCategories(bodyJson.optJSONArray("data_list")));
        return apiResult;
    }

    protected Boolean isValid(ApiResult<PackageCategory> apiResult){
        PackageCategory category = apiResult.getData();
        List<PackageCategory> categories = apiResult.getDataList();

        // Without inner parentheses, && still binds tighter than ||. The test is therefore
        // "category has a guid" or "list is non-empty". Example: category with guid null and
        // data_list [] is invalid.
        if(null != category && null != category.getGuid() || (null != categories && !categories.isEmpty()) ){
            return true;
        }else {
            return false;
        }
    }

    private PackageCategory parseCategory(JSONObject category) throws JSONException {
        if(null == category){
            return null;
        }
        PackageCategory result = new PackageCategory();
        // These getters throw when a key is missing, so guid, category_name, emoticion_packages
        // and code must all be present.
        result.setGuid(category.getString("guid"));
        result.setCategoryName(category.getString("category_name"));
        result.setEmoticonPackages(parsePackages(category.getJSONArray("emoticion_packages")));
        result.setCodeField(category.getString("code"));
        // Optional: setIsActive is called only when isActive exists and is not JSON null.
        if(!category.isNull("isActive") && null != category.get("isActive")){
            result.setIsActive(category.getBoolean("isActive"));
        }

        // Optional region, handled the same way as isActive.
        if(!category.isNull("region") && null != category.get("region")){
            result.setRegion(category.getString("region"));
        }
        return result;
    }


    private List<PackageCategory> parseCategories(JSONArray categories) throws JSONException {
        // A null input produces a null list, which isValid treats as empty.
        if(null == categories){
            return null;
        }

        List<PackageCategory> categoriesList = new ArrayList<PackageCategory>();
        for (int i=0; i<categories.length(); i++) {
            // Categories are parsed in order. A non-object element throws and fails the response.
            categoriesList.add(parseCategory(categories.getJSONObject(i)));
        }
        return categoriesList;
    }

    private List<EmoticonPackage> parsePackages(JSONArray emoticionPackages) throws JSONException {
        if(null == emoticionPackages){
            return null;
        }
        List<EmoticonPackage> packages = new ArrayList<EmoticonPackage>();
        // Each package object goes through EmoticonPackage.fromJSON, and array order is kept.
        for(int i=0;i<emoticionPackages.length();i++){
            packages.add(EmoticonPackage.fromJSON(emoticionPackages.getJSONObject(i)));
        }
        return packages;
    }
}
