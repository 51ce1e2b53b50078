/*
 * Runs the same token-then-form flow, driven by a TokenAppCallback that delivers an app id along
 * with the access token. The app id comes from that callback rather than from AppConfig, and only
 * one timestamp is written. The caller's map is filled in, signed, sent as a form through
 * RequestExecutor, and the reply goes to the ApiCallback. A token-expired code resets the token
 * and reissues requestForm with the untouched snapshot.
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

class ApiClient$4 implements TokenAppCallback {

    final Map params;
    final String path;
    final ApiCallback callback;
    final ApiClient apiClient;

    ApiClient$4(ApiClient apiClient, Map paramsToRequest, String path, ApiCallback callback) {
        this.apiClient = apiClient;
        this.params = paramsToRequest;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String accessToken, String appId) {
        // Copy taken before any field is added, so the retry begins from exactly the parameters
        // the caller passed.
        Map paramsCopy = new HashMap();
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
        // The app id handed in with the token, not AppConfig's value.
        this.params.put("app_id", appId);
        this.params.put("timestamp", System.currentTimeMillis() + "");
        this.params.put("region", apiClient.getRegion());
        // Put last so sign sees the device, token, app, timestamp and region fields together.
        this.params.put("signature", apiClient.sign(this.path, this.params));
        String requestUrl = apiClient.getBaseUrl() + "" + "/" + apiClient.getBasePath() + this.path;
        // No try surrounds this call, so an exception thrown while submitting, such as a pool
        // rejection, propagates out of onSuccess to whoever delivered the token.
        apiClient.requestExecutor.requestForm(requestUrl, this.params, new RequestExecutor.ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    ApiResponse2 response = ResponseParser.parse(responseString);
                    // Null or code-less replies become a "response is empty" error; codes other
                    // than token-expired reach callback.onSuccess.
                    if (response != null && response.getCode() != null) {
                        if (response.getCode().intValue() == ApiCodes.TOKEN_EXPIRED.intValue()) {
                            // Token expired: reset it and retry with the original parameters
                            apiClient.tokenManager.resetToken();
                            apiClient.requestForm(path, paramsCopy, callback);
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
    }

    @Override
    public void onError(Throwable err) {
        // Token lookup failed, so no request is made and the error is forwarded unchanged.
        callback.onError(err);
    }
}
