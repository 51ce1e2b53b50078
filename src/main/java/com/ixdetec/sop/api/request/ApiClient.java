/*
 * Runs signed requests for the request services: requestForm and requestBody first obtain a token,
 * through the plain app flow when no platform id is configured and the third-party flow otherwise,
 * then hand it to the ApiClient$3 to ApiClient$6 callbacks together with the path, parameters,
 * body and the caller's callback. requestData adds a layer that reads the envelope's data and
 * data_list into model objects before the caller sees them. Base URL, version and region all come
 * from the wrapped token client, so signing and requests follow its settings.
 */
package com.ixdetec.sop.api.request;

import com.ixdetec.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.sop.api.client.ThirdPartyTokenCallback;
import com.ixdetec.sop.api.client.TokenManager;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ApiResponse2;
import com.ixdetec.sop.util.HashUtils;
import com.ixdetec.sop.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signed requests of the request services. Tokens come from the API client's token flow and
 * store; server URL and version are the API client's.
 */
public class ApiClient {

    final RequestExecutor requestExecutor = RequestExecutor.getInstance();
    final TokenManager tokenManager = TokenManager.getInstance();
    /**
     * Source of the base URL, version and region and of both token flows; each ApiClient has its
     * own instance.
     */
    private final com.ixdetec.sop.api.client.ApiClient tokenClient = new com.ixdetec.sop.api.client.ApiClient();

    public String getBaseUrl() {
        return tokenClient.getBaseUrl();
    }

    public String getBasePath() {
        return tokenClient.getVersion();
    }

    public String getRegion() {
        return tokenClient.getRegion();
    }

    /**
     * Uppercase hash of the http-form URL of the path followed by the sorted parameters.
     */
    String sign(String path, Map<String, String> params) {
        String base = getBaseUrl().replaceAll("^https:", "http:");
        return HashUtils.hash(base + "/" + getBasePath() + path + TextUtils.toQueryString(params, true))
                .toUpperCase();
    }

    public void requestForm(String path, Map<String, String> params, ApiCallback callback) {
        // When TextUtils.isEmpty reports the platform id empty, the plain app token is fetched;
        // otherwise the third-party token for the platform id and key.
        if (TextUtils.isEmpty(SdkConfig.getPlatformId())) {
            fetchToken(new ApiClient$3(this, params, path, callback));
        } else {
            fetchAppToken(new ApiClient$4(this, params, path, callback));
        }
    }

    public void requestBody(String path, String body, Map<String, String> params, ApiCallback callback) {
        if (TextUtils.isEmpty(SdkConfig.getPlatformId())) {
            fetchToken(new ApiClient$5(this, params, path, body, callback));
        } else {
            fetchAppToken(new ApiClient$6(this, params, path, body, callback));
        }
    }

    /**
     * Sends a signed form request to the path and hands on the answer with "data" read into one T
     * and "data_list" into a list of T.
     */
    protected <T> void requestData(String path, Map<String, String> params, DataReader<T> reader,
                                   ResponseCallback<T> callback) {
        // A null map is swapped for an empty one, so the form request always gets a map.
        requestForm(path, params == null ? new HashMap<String, String>() : params,
                new DataCallback<T>(reader, callback));
    }

    protected interface DataReader<T> {
        T read(JSONObject json) throws JSONException;
    }

    private static final class DataCallback<T> implements ApiCallback {
        private final DataReader<T> reader;
        private final ResponseCallback<T> callback;

        DataCallback(DataReader<T> reader, ResponseCallback<T> callback) {
            this.reader = reader;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse2 response) {
            // Copies code, message, body, expiry and next update time first, then parses the body
            // again to fill data and data_list with the reader.
            ApiResponse<T> result = new ApiResponse<T>();
            result.setCode(response.getCode());
            result.setMessage(response.getMessage());
            result.setBody(response.getBody());
            result.setExpiresIn(response.getExpiresIn());
            result.setNextUpdateTime(response.getNextUpdateTime());
            try {
                JSONObject root = new JSONObject(response.getBody());
                // A data key that is absent or JSON null leaves data null, and a missing or
                // non-array data_list leaves the list null; one answer can set both.
                if (!root.isNull("data")) {
                    result.setData(reader.read(root.getJSONObject("data")));
                }
                JSONArray array = root.optJSONArray("data_list");
                if (array != null) {
                    List<T> list = new ArrayList<T>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(reader.read(array.getJSONObject(i)));
                    }
                    result.setDataList(list);
                }
            } catch (JSONException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result);
        }

        @Override
        public void onError(Throwable err) {
            callback.onError(err);
        }
    }

    private void fetchToken(TokenCallback callback) {
        tokenClient.fetchAccessToken(new AppTokenAdapter(callback));
    }

    private void fetchAppToken(TokenAppCallback callback) {
        tokenClient.fetchThirdPartyAccessToken(SdkConfig.getPlatformId(), SdkConfig.getPlatformKey(),
                new ThirdPartyTokenAdapter(callback));
    }

    /**
     * The adapters turn the token client's callback shapes into this class's TokenCallback and
     * TokenAppCallback, passing the token, the app id and errors through unchanged.
     */
    private static final class AppTokenAdapter implements com.ixdetec.sop.api.client.TokenCallback {
        private final TokenCallback callback;

        AppTokenAdapter(TokenCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onTokenReceived(String token) {
            callback.onSuccess(token);
        }

        @Override
        public void onError(Throwable throwable) {
            callback.onError(throwable);
        }
    }

    private static final class ThirdPartyTokenAdapter implements ThirdPartyTokenCallback {
        private final TokenAppCallback callback;

        ThirdPartyTokenAdapter(TokenAppCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onTokenReceived(String token, String appId) {
            callback.onSuccess(token, appId);
        }

        @Override
        public void onError(Throwable throwable) {
            callback.onError(throwable);
        }
    }
}
