/*
 * Loads the full category list with a GET to /category and delivers it as an ApiResult of
 * PackageCategory. The body may carry a single category under "data", a list under "data_list", or
 * both. parseResponse fills both slots of the result, and isValid accepts the result when either
 * slot is usable. parseCategory builds one category, parsePackages builds its emoticon packages,
 * and parseCategories applies parseCategory to each list element. JSON errors, an invalid result
 * and transport failures all end in callback.onError.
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

public class CategoryListApi extends ApiClient {
    public void loadCategories(final ApiCallback<PackageCategory> callback) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                ApiResult<PackageCategory> apiResult;
                try {
                    // A JSONException from any nested parse lands in the catch below, so one
                    // malformed category fails the whole load.
                    apiResult = parseResponse(response);
                    if(isValid(apiResult)) {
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

        this.get("/category", resultCallback);
    }

    private ApiResult<PackageCategory> parseResponse(ApiResponse response) throws JSONException {
        ApiResult<PackageCategory> apiResult = new ApiResult<PackageCategory>();
        apiResult.setCode(response.getCode());
        apiResult.setMessage(response.getMessage());
        JSONObject bodyJson = new JSONObject(response.getBody());
        JSONObject data = null;
        if (!bodyJson.isNull("data")) {
            data = bodyJson.getJSONObject("data");
        }
        PackageCategory category = parseCategory(data);
        apiResult.setData(category);
        // optJSONArray returns null instead of throwing when data_list is missing or is not an
        // array. parseCategories passes that null through.
        apiResult.setDataList(parseCategories(bodyJson.optJSONArray("data_list")));
        return apiResult;
    }

    protected Boolean isValid(ApiResult<PackageCategory> apiResult){
        PackageCategory category = apiResult.getData();
        List<PackageCategory> categories = apiResult.getDataList();

        // && binds tighter than ||, so this reads as "the category has a guid, or the list is
        // non-empty". Example: data null with a two-entry data_list is valid, and data with a guid
        // and no data_list is valid. Both absent, or an empty data_list with no category, is not.
        if(null != category && null != category.getGuid() || ( null != categories && !categories.isEmpty() )){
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
        result.setGuid(category.getString("guid"));
        result.setCategoryName(category.getString("category_name"));
        result.setEmoticonPackages(parsePackages(category.getJSONArray("emoticion_packages")));
        result.setCodeField(category.getString("code"));
        // isNull covers both a missing key and JSON null. Only after it passes is the value read,
        // and getBoolean accepts booleans or the strings "true" and "false".
        if(!category.isNull("isActive") && null != category.get("isActive")){
            result.setIsActive(category.getBoolean("isActive"));
        }

        // region is optional and is left unset when it is absent or null.
        if(!category.isNull("region") && null != category.get("region")){
            result.setRegion(category.getString("region"));
        }
        return result;
    }


    private List<PackageCategory> parseCategories(JSONArray categories) throws JSONException {
        if(null == categories){
            // A missing data_list becomes a null list. isValid treats a null list the same as an
            // empty one.
            return null;
        }

        List<PackageCategory> categoriesList = new ArrayList<PackageCategory>();
        for (int i=0; i<categories.length(); i++) {
            // Elements are parsed in order. A JSON null element makes getJSONObject throw.
            categoriesList.add(parseCategory(categories.getJSONObject(i)));
        }
        return categoriesList;
    }

    private List<EmoticonPackage> parsePackages(JSONArray emoticionPackages) throws JSONException {
        // Null in, null out. An empty array gives an empty list.
        if(null == emoticionPackages){
            return null;
        }
        List<EmoticonPackage> packages = new ArrayList<EmoticonPackage>();
        for(int i=0;i<emoticionPackages.length();i++){
            // EmoticonPackage.fromJSON builds each package, and array order is kept.
            packages.add(EmoticonPackage.fromJSON(emoticionPackages.getJSONObject(i)));
        }
        return packages;
    }
}
