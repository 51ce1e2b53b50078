/*
 * Sends a raw-body request driven by a TokenAppCallback. The access token and app id it delivers
 * are added with device fields, a timestamp and region; the map is signed and appended to the URL
 * as a query string, and body is posted through RequestExecutor. The reply goes to the
 * ApiCallback, except a token-expired code, which resets the token and reissues requestBody with
 * the same body and the caller's untouched parameters. Exceptions thrown while the request is
 * submitted are caught and reported through callback.onError.
 */
package com.ixdetec.sop.api.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.ixdetec.bqmmsdk.sdk.AppConfig;
import com.ixdetec.sop.api.models.ApiCodes;
import com.ixdetec.sop.api.models.ApiResponse2;
import com.ixdetec.sop.api.request.json.parser.ResponseParser;
import com.ixdetec.sop.utils.TextUtils;

class ApiClient$6 implements TokenAppCallback {

    final Map params;
    final String path;
    final String body;
    final ApiCallback callback;
    final ApiClient apiClient;

    ApiClient$6(ApiClient apiClient, Map paramsToRequest, String path, String body, ApiCallback callback) {
        this.apiClient = apiClient;
        this.params = paramsToRequest;
        this.path = path;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String accessToken, String appId) {
        Map paramsCopy = new HashMap();
        // Snapshot before any write, so the retry does not carry the expired access_token or the
        // old signature.
        paramsCopy.putAll(this.params);
        this.params.put("device_no", AppConfig.getDeviceNo());
        this.params.put("os", AppConfig.getOs());
        this.params.put("sdk_version", "1.6.0");
        if (!TextUtils.isEmpty(AppConfig.getProvider())) {
            this.params.put("provider", AppConfig.getProvider());
        }

        if (!TextUtils.isEmpty(AppConfig.getAppUid())) {
            this.params.put("app_uid", AppConfig.getAppUid());
        }

        this.params.put("access_token", accessToken);
        // App id comes from the token callback, not AppConfig.
        this.params.put("app_id", appId);
        this.params.put("timestamp", System.currentTimeMillis() + "");
        this.params.put("region", apiClient.getRegion());
        // Computed after every other field is set, so all of them are in the map sign receives.
        this.params.put("signature", apiClient.sign(this.path, this.params));

        try {
            String requestUrl = apiClient.getBaseUrl() + "" + "/" + apiClient.getBasePath() + this.path;
            // The signed parameters ride in the query string while the body is sent as the
            // payload.
            apiClient.requestExecutor.requestBody(requestUrl + "?" + TextUtils.toQueryString(this.params), this.body, new RequestExecutor.ResponseCallback() {
                @Override
                public void onSuccess(String responseString) {
                    try {
                        ApiResponse2 response = ResponseParser.parse(responseString);
                        // A null or code-less reply becomes an error; any code other than
                        // token-expired is delivered through callback.onSuccess.
                        if (response != null && response.getCode() != null) {
                            if (response.getCode().intValue() == ApiCodes.TOKEN_EXPIRED.intValue()) {
                                // Token expired: reset it and retry with the original parameters
                                apiClient.tokenManager.resetToken();
                                apiClient.requestBody(path, body, paramsCopy, callback);
                            } else {
                                callback.onSuccess(response);
                            }
                        } else {
                            callback.onError(new Exception("response is empty"));
                        }
                    } catch (JSONException e) {
                        callback.onError(e);
                    }

                }

                @Override
                public void onError(Throwable err) {
                    callback.onError(err);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while the task is submitted, such as a full-queue
            // rejection, and hands them to the caller.
            e.printStackTrace();
            callback.onError(e);
        }

    }

    @Override
    public void onError(Throwable err) {
        // No token was obtained, so nothing is sent.
        callback.onError(err);
    }
}
