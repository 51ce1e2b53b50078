/*
 * Tells the server that an action happened on an emoticon package, as a POST to
 * /callback/package/{packageId} with the action sent as a parameter. reportPackage creates a
 * PackageCallbackApi and calls sendPackageAction with a callback that only logs. sendPackageAction
 * builds the parameter map, parses the reply with parseResponse and uses isSuccess to choose
 * onSuccess or onError.
 */
package com.ixdetec.sop.api.emoticon.callback;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.sop.api.client.ApiCallback;
import com.ixdetec.sop.api.client.ApiClient;
import com.ixdetec.sop.api.client.ResultCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageCallbackApi extends ApiClient {
    /**
     * Returns at once; the outcome is visible only in debug logs.
     */
    public static void reportPackage(String packageId, String action) {
        PackageCallbackApi api = new PackageCallbackApi();
        api.sendPackageAction(packageId, action, new ApiCallback<String>() {
            @Override
            public void onSuccess(ApiResult<String> apiResult) {
                // action and code are concatenated with no separator. For example, action
                // "download" with code 200 logs "download200 success".
                KJLoger.debug("BQMMSDK packageCallback:" + action + apiResult.getCode() + " success");
            }

            @Override
            public void onError(Throwable throwable) {
                // This log line includes neither the action nor the throwable's message.
                KJLoger.debug("BQMMSDK packageCallback:Show error");
            }
        });
    }

    private void sendPackageAction(String packageId, final String action, final ApiCallback<String> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The map holds just this one entry. HashMap accepts a null action as a null value.
        params.put("action", action);
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                ApiResult<String> apiResult;
                try {
                    apiResult = parseResponse(response);
                    if (isSuccess(apiResult)) {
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

        // packageId is concatenated into the path and the body argument is an empty string, so the
        // action travels only in params.
        this.postWithParams("/callback/package/" + packageId, "", params, resultCallback);
    }

    private Boolean isSuccess(ApiResult<String> apiResult) {
        // Success requires a non-null "data" in the body; the response code is not examined.
        if (null == apiResult.getData()) {
            return false;
        } else {
            return true;
        }
    }

    private ApiResult<String> parseResponse(ApiResponse response) throws JSONException {
        ApiResult<String> apiResult = new ApiResult<String>();
        apiResult.setCode(response.getCode());
        apiResult.setMessage(response.getMessage());
        JSONObject bodyJson = new JSONObject(response.getBody());
        String data = null;
        // isNull is true for a missing key or JSON null, and either case leaves data null and
        // makes isSuccess return false.
        if (!bodyJson.isNull("data")) {
            data = bodyJson.getString("data");
        }
        apiResult.setData(data);
        return apiResult;
    }

}
