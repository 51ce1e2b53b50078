/*
 * Completes a form request once an access token is available: onSuccess fills the caller's
 * parameter map with device, app and token fields, signs it, and sends it as a form through the
 * shared RequestExecutor. The parsed reply goes to the caller's ApiCallback. A token-expired code
 * instead resets the token and reissues the call from a snapshot taken before any fields were
 * added. Token failures, transport errors, JSON parse errors and an empty reply are all reported
 * through callback.onError.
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

class ApiClient$3 implements TokenCallback {

    final Map params;
    final String path;
    final ApiCallback callback;
    final ApiClient apiClient;

    ApiClient$3(ApiClient apiClient, Map paramsToRequest, String path, ApiCallback callback) {
        this.apiClient = apiClient;
        this.params = paramsToRequest;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String accessToken) {
        // Snapshot of the caller's parameters before this method writes into this.params, which is
        // the caller's own map, so a retry starts without the stale access_token and signature.
        Map paramsCopy = new HashMap();
        paramsCopy.putAll(this.params);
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

        this.params.put("access_token", accessToken);
        // Replaces the timestamp set above; this later value is the one passed to sign and sent.
        this.params.put("timestamp", System.currentTimeMillis() + "");
        this.params.put("region", apiClient.getRegion());
        // sign gets the map with every other field already in place, so a field added after this
        // line would not be part of what was signed.
        this.params.put("signature", apiClient.sign(this.path, this.params));

        try {
            // No separator is inserted between basePath and path, so path supplies its own leading
            // slash: basePath "v1" and path "/list" give base URL + "/v1/list".
            String requestUrl = apiClient.getBaseUrl() + "" + "/" + apiClient.getBasePath() + this.path;
            apiClient.requestExecutor.requestForm(requestUrl, this.params, new RequestExecutor.ResponseCallback() {
                @Override
                public void onSuccess(String responseString) {
                    try {
                        ApiResponse2 response = ResponseParser.parse(responseString);
                        // A null reply or one without a code is reported as an error; any code
                        // other than token-expired, failure codes included, goes to
                        // callback.onSuccess for the caller to inspect.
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
        } catch (Exception e) {
            // Catches what requestForm throws synchronously, such as the pool's
            // RejectedExecutionException when its queue is full, and reports it to the caller.
            e.printStackTrace();
            callback.onError(e);
        }

    }

    @Override
    public void onError(Throwable err) {
        // No token was obtained, so nothing is sent and the token error goes straight to the
        // caller.
        callback.onError(err);
    }
}
