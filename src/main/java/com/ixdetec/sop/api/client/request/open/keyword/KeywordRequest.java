/*
 * Fetches the keyword package. fetchKeywords sends the update time as the "updatetime" parameter
 * through the inherited request. The adapter converts each raw envelope into a typed one before
 * passing it on, turning JSON errors into onFailure.
 */
package com.ixdetec.sop.api.client.request.open.keyword;

import com.ixdetec.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.sop.api.client.ApiClient;
import com.ixdetec.sop.api.client.ResponseCallback;
import com.ixdetec.sop.api.models.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the keyword index ("/keyword") changed since the given update time. The answer's data
 * holds "update" ("1" when changed), "dataList" and "baseUrl"; next_update_time says when to ask
 * again.
 */
public class KeywordRequest extends ApiClient {

    public void fetchKeywords(String updatetime, final ResponseCallback<KeywordPackage> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("updatetime", updatetime);
        request("/keyword", params, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    callback.onResponse(parseResponse(response));
                } catch (JSONException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /**
     * Copies the code, message, body and next update time but not expiresIn. It does not check the
     * code, so the caller must. A missing or null "data" leaves the data unset.
     */
    private ApiResponse<KeywordPackage> parseResponse(ApiResponse response) throws JSONException {
        ApiResponse<KeywordPackage> result = new ApiResponse<KeywordPackage>();
        result.setCode(response.getCode());
        result.setMessage(response.getMessage());
        result.setBody(response.getBody());
        result.setNextUpdateTime(response.getNextUpdateTime());
        // Throws JSONException when the body is not a JSON object or "data" is not an object,
        // which fetchKeywords reports through onFailure.
        JSONObject bodyJson = new JSONObject(response.getBody());
        if (!bodyJson.isNull("data")) {
            JSONObject data = bodyJson.getJSONObject("data");
            KeywordPackage keywordPackage = new KeywordPackage();
            // A missing "update" defaults to "0", meaning unchanged; a missing "dataList" or
            // "baseUrl" becomes null.
            keywordPackage.setUpdate(data.optString("update", "0"));
            keywordPackage.setDataList(data.optString("dataList", null));
            keywordPackage.setBaseUrl(data.optString("baseUrl", null));
            result.setData(keywordPackage);
        }
        return result;
    }
}
