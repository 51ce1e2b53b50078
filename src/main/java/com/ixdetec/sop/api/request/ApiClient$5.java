/*
 * Sends a request with a raw body once an access token is available. The caller's parameters,
 * extended with device, app and token fields and a signature, travel in the URL query string,
 * while body is sent as the request payload. The reply is parsed and passed to the ApiCallback. A
 * token-expired code resets the token and calls requestBody again with the same body and a
 * parameter snapshot. The snapshot is taken after the device and app fields are added, so the
 * retry carries those values, the first timestamp included, into the next attempt.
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

class ApiClient$5 implements TokenCallback {

    final Map params;
    final String path;
    final String body;
    final ApiCallback callback;
    final ApiClient apiClient;

    ApiClient$5(ApiClient apiClient, Map paramsToRequest, String path, String body, ApiCallback callback) {
        this.apiClient = apiClient;
        this.params = paramsToRequest;
        this.path = path;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String accessToken) {
        // Left empty until the device and app fields are in, then filled below.
        Map paramsCopy = new HashMap();
        this.params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        this.params.put("device_no", AppConfig.getDeviceNo());
        this.params.put("os", AppConfig.getOs());
        this.params.put("app_id", AppConfig.getAppId());
        this.params.put("sdk_version", "1.6.0");
        if (!TextUtils.isEmpty(AppConfig.getProvider())) {
            this.params.put("provider", AppConfig.getProvider());
        }

        if (!TextUtils.isEmpty(AppConfig.getAppUid())) {
            this.params.put("app_uid", AppConfig.getAppUid());
        }

        // The snapshot now holds the caller's fields plus timestamp, device_no, os, app_id, the
        // SDK version string and any provider or app_uid, but not access_token, region or
        // signature.
        paramsCopy.putAll(this.params);
        this.params.put("access_token", accessToken);
        // Overwrites the timestamp already captured in the snapshot; this value is the one signed
        // and sent.
        this.params.put("timestamp", System.currentTimeMillis() + "");
        this.params.put("region", apiClient.getRegion());
        this.params.put("signature", apiClient.sign(this.path, this.params));

        try {
            String requestUrl = apiClient.getBaseUrl() + "" + "/" + apiClient.getBasePath() + this.path;
            // Parameters and signature go into the query string built by TextUtils.toQueryString;
            // the body is sent separately and is not among what sign receives.
            apiClient.requestExecutor.requestBody(requestUrl + "?" + TextUtils.toQueryString(this.params), this.body, new RequestExecutor.ResponseCallback() {
                @Override
                public void onSuccess(String responseString) {
                    try {
                        ApiResponse2 response = ResponseParser.parse(responseString);
                        // A null reply or a missing code is reported as "response is empty"; every
                        // code except token-expired goes to callback.onSuccess.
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
            // Catches synchronous failures from building the URL or submitting the task, such as a
            // pool rejection, and reports them to the caller.
            e.printStackTrace();
            callback.onError(e);
        }

    }

    @Override
    public void onError(Throwable err) {
        // Token lookup failed, so the body is never sent and the error is passed on.
        callback.onError(err);
    }
}
