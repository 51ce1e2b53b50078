/*
 * Fetches the category identified by a code with a GET to /category/code/{code} and returns it as
 * an ApiResult of PackageCategory. parseResponse fills both the single "data" category and the
 * "data_list" list. isValid accepts the result if either one is present. Each category is built by
 * parseCategory, whose packages come from parsePackages through EmoticonPackage.fromJSON. Parse
 * failures, an invalid result and transport errors are all reported through callback.onError.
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

public class PackageCategoryCodeApi extends ApiClient {
    public void loadCategoryByCode(String code, final  ApiCallback<PackageCategory> callback) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                ApiResult<PackageCategory> apiResult;
                try {
                    apiResult = parseResponse(response);

                    // This is reached only when the JSON parsed. A body with neither a
                    // guid-bearing data object nor a non-empty data_list is reported as an error
                    // with a fixed message.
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

        // The code is concatenated into the path, so code "hot" requests "/category/code/hot".
        this.get("/category/code/"+code, resultCallback);
    }

    private ApiResult<PackageCategory> parseResponse(ApiResponse response) throws JSONException {
        ApiResult<PackageCategory> apiResult = new ApiResult<PackageCategory>();

        apiResult.setCode(response.getCode());
        apiResult.setMessage(response.getMessage());
        JSONObject bodyJson = new JSONObject(response.getBody());
        JSONObject data = null;

        // A missing or JSON-null data leaves data null, which parseCategory returns as null.
        if (!bodyJson.isNull("data")) {
            data = bodyJson.getJSONObject("data");
        }
        apiResult.setData(parseCategory(data));
        // data_list is optional. optJSONArray yields null when it is absent or of another type,
        // instead of throwing.
        apiResult.setDataList(parseCategories(bodyJson.optJSONArray("data_list")));

        return apiResult;
    }

    protected Boolean isValid(ApiResult<PackageCategory> apiResult) {
        PackageCategory category = apiResult.getData();
        List<PackageCategory> categories = apiResult.getDataList();

        // Example: data {guid:"g1"} with no data_list is valid. data null with data_list [] is
        // not, because the list is empty.
        if ((null != category && null != category.getGuid()) || (null != categories && !categories.isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    private PackageCategory parseCategory(JSONObject category) throws JSONException {
        if (null == category) {
            return null;
        }

        PackageCategory result = new PackageCategory();
        // These four keys are required. A missing one throws JSONException, which the caller sees
        // through onError.
        result.setGuid(category.getString("guid"));
        result.setCategoryName(category.getString("category_name"));
        result.setEmoticonPackages(parsePackages(category.getJSONArray("emoticion_packages")));
        result.setCodeField(category.getString("code"));

        // Optional fields are set only when present and non-null. Otherwise the setter is skipped.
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
        // Each element is parsed by the same rules as the single category, so one bad element
        // fails the whole response.
        for (int i = 0; i < categories.length(); i++) {
            categoriesList.add(parseCategory(categories.getJSONObject(i)));
        }
        return categoriesList;
    }

    private List<EmoticonPackage> parsePackages(JSONArray emoticionPackages) throws JSONException {
        if (null == emoticionPackages) {
            return null;
        }

        // Package order follows the JSON array. An empty array yields an empty list, not null.
        List<EmoticonPackage> packages = new ArrayList<EmoticonPackage>();

        for (int i = 0; i < emoticionPackages.length(); i++) {
            packages.add(EmoticonPackage.fromJSON(emoticionPackages.getJSONObject(i)));
        }

        return packages;
    }
}
