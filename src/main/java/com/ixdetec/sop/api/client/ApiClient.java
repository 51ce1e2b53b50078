/*
 * Sends signed requests to a remote API. Each request first gets an access token, either from the
 * app's own id and secret or, when a platform id is configured, from a platform token call that
 * also returns an app id. The token is kept in a shared token store so later calls skip the token
 * request. Each request overload then adds device and app fields, the token, a timestamp, the
 * region and a hash-based signature to the parameters, sends them through the HttpClient singleton
 * and parses the reply with ResponseParser. A TOKEN_EXPIRED reply clears the stored token and
 * reissues the request once for each callback, tracked in a shared static set.
 */
package com.ixdetec.sop.api.client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.bqmmsdk.utils.AppInfoUtils;
import com.ixdetec.sop.exception.ApiException;
import com.ixdetec.sop.api.client.internal.json.JsonMapper;
import com.ixdetec.sop.api.client.internal.json.ResponseParser;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ResultCode;
import com.ixdetec.sop.api.models.open.modelinfos.AccessToken;
import com.ixdetec.sop.api.models.open.modelinfos.ThirdPartyAccessToken;
import com.ixdetec.sop.util.HashUtils;
import com.ixdetec.sop.util.StringUtils2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the endpoint settings read from SdkConfig at construction. Every request method picks its
 * token path by whether SdkConfig has a platform id, so the same client can switch paths between
 * calls.
 */
public class ApiClient {

    /**
     * Shared HTTP singleton that sends the token requests and every API request.
     */
    HttpClient httpClient = HttpClient.getInstance();
    /**
     * Refers to the same singleton as httpClient, held under the HttpRequester type.
     */
    HttpRequester httpRequester = httpClient;
    /**
     * The token store below comes from this manager when defaults are set.
     */
    TokenManager tokenManager = TokenManager.getInstance();
    private String appId;
    private String baseUrl;
    private String version;
    private String appSecret;
    /**
     * Cache for the access token: a non-null or non-empty value here lets the fetch methods skip
     * the network.
     */
    TokenManager.TokenStore tokenStore;

    // callbacks whose request has already been retried once after a TOKEN_EXPIRED reply
    private static final Set<Object> RETRIED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    /**
     * The constructor only loads defaults, so settings are fixed from SdkConfig at that moment
     * until a setter changes them.
     */
    public ApiClient() {

        initDefaults();
    }

    private void initDefaults() {
        setAppId(SdkConfig.getAppId());
        setAppSecret(SdkConfig.getAppSecret());
        setBaseUrl(SdkConfig.getServerConfig().getServerUrl());
        setVersion(SdkConfig.getServerConfig().getApiVersion());
        // This second setAppId replaces the value set from SdkConfig.getAppId() above, so the
        // server config's app id is the one that is kept.
        setAppId(SdkConfig.getServerConfig().getAppId());
        setTokenStore(tokenManager.getTokenStore());

    }


    public String getBaseUrl() {
        return baseUrl;
    }



    public String getVersion() {
        return version;
    }

    /**
     * The path prefix is the API version, the same segment that request URLs put between the base
     * URL and the path.
     */
    public String getPathPrefix() {
        return getVersion();
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }


    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public void setVersion(String version) {
        this.version = version;
    }

    
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Read from SdkConfig on every call and not stored, so a region change reaches the next
     * request without rebuilding the client.
     */
    public String getRegion() {
        return SdkConfig.getRegion();
    }



    /**
     * Replaces the cache that every fetch, save and clear in this class goes through.
     */
    public void setTokenStore(TokenManager.TokenStore tokenStore) {
        this.tokenStore = tokenStore;
    }


    protected String buildSignature(String url, Map<String, String> params) {
        String baseUrl = getBaseUrl();
        // Only a leading "https:" is rewritten, so the signature is the same whether the client is
        // set up with http or https.
        baseUrl = baseUrl.replaceAll("^https:", "http:");
        // The query string is built from the full parameter map as it stands when this is called,
        // so every field added after signing is left out of the signature.
        String queryString = StringUtils2.toQueryString(params, true);
        String toBeHashed = baseUrl + "" + "/" + getVersion() + url +
                queryString;

        String signature = HashUtils.hash(toBeHashed);
        return signature.toUpperCase();
    }

    /**
     * Same result as buildSignature; kept as a separate protected entry point.
     */
    protected String sign(String url, Map<String, String> params) {
        return buildSignature(url, params);
    }

    // 用于获取应用自身的AccessToken。
    public void fetchAccessToken(final TokenCallback callback) {

        // 检查本地暂存的token。
        String token = tokenStore.getToken();

        // A cached token is handed back at once, on the caller's thread, with no network request.
        if (token != null) {
            callback.onTokenReceived(token);
            return;
        }

        try {
            // 获取token的接口
            final String url = getBaseUrl() + "" + "/" + getVersion() + "/token";
            // The token endpoint takes op=refresh together with the app id and secret held by this
            // client.
            Map<String, String> params = new HashMap<>();
            params.put("op", "refresh");
            params.put("appid", appId);
            params.put("secret", appSecret);

            // Every outcome of this request reaches the caller's callback exactly once, through
            // either onTokenReceived or onError.
            httpClient.requestWithParams(url, params, new HttpClient.HttpCallback() {

                @Override
                public void onResponse(String responseData) {

                    // An empty reply body is treated as a refused grant, not as a parse error.
                    if(StringUtils2.isEmpty(responseData)) {
                        callback.onError(new ApiException("Grant AccessToken failed."));
                        return;
                    }

                    try {

                        // A reply that cannot be parsed throws JSONException, which the catch
                        // below forwards to the callback.
                        ApiResponse resp = ResponseParser.parse(responseData);

                        // A missing code means the reply cannot be judged, so it is reported as a
                        // failed grant.
                        if ( resp == null || resp.getCode()==null) {
                            callback. onError(new ApiException("Grant AccessToken failed."));
                        } else if (resp.getCode()==ResultCode.SUCCESS) {
                            // parseAccessToken gives null when the body's data node is absent or
                            // JSON null, which the check below turns into a failed grant.
                            final AccessToken accessToken = parseAccessToken(resp.getBody());

                            // A token is accepted only if its string is non-empty and an expiry
                            // was given, so an empty token never reaches the store.
                            if (accessToken == null || accessToken.getAccessToken().isEmpty()
                                    || accessToken.getExpiresIn() == null) {

                                callback.onError(new ApiException("Grant AccessToken failed."));

                            } else {
                                // 把token暂存起来
                                tokenStore.saveToken(
                                        accessToken.getAccessToken(), accessToken
                                                .getExpiresIn());

                                // The token is saved before the callback runs, so requests started
                                // from inside the callback find it cached.
                                callback.onTokenReceived(accessToken.getAccessToken());
                            }
                        } else {
                            // Any result code other than SUCCESS is reported as a failed grant.
                            callback.onError(new ApiException("Grant AccessToken failed."));
                        }

                    } catch (JSONException e) {
                        // Parse errors, including missing access_token or expires_in fields, end
                        // here as the callback's error.
                        callback.onError(e);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(e);
                }

            });
        } catch (Exception e) {

            // Reached when building or sending the request throws before any reply; the error goes
            // to the callback after being printed.
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Platform-token variant: passes a token and an app id to the callback, either from the cache
     * or from the platform token endpoint.
     */
    public void fetchThirdPartyAccessToken(final String platformId, final String nKey, final ThirdPartyTokenCallback callback) {
        // 检查本地暂存的token。
        String token = tokenStore.getToken();
        // The cached path is taken only when both a stored token and this client's appId are
        // non-empty; otherwise a new token is requested.
        if (!TextUtils.isEmpty(token)&&!TextUtils.isEmpty(appId)) {
            // 使用暂存的app_id
            appId = com.ixdetec.bqmmsdk.utils.SdkPreferences.getInstance().getAppId();
            callback.onTokenReceived(token, appId);
            return;
        }
        try {
            // 获取第三方token的接口
            final String url = getBaseUrl() + "" + "/" + getVersion() + "/token/platform";
            // The platform endpoint is called with only the platform id and key; this client's app
            // secret is not sent.
            Map<String, String> params = new HashMap<>();
            params.put("platform_id", platformId);
            params.put("n_key", nKey);
            // As in fetchAccessToken, each outcome reaches the callback exactly once.
            httpClient.requestWithParams(url, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(String responseData) {
                    if (StringUtils2.isEmpty(responseData)) {
                        callback.onError(new ApiException("Grant AccessToken failed."));
                        return;
                    }
                    try {
                        ApiResponse resp = ResponseParser.parse(responseData);
                        String token = null;
                        // This local appId shadows the field, so a new grant updates SDK
                        // preferences but leaves the field as it was.
                        String appId = null;
                        // Both a null parse result and any code other than SUCCESS lead to the
                        // failure branch below.
                        if (resp != null && resp.getCode() == ResultCode.SUCCESS) {
                            final ThirdPartyAccessToken thirdPartyAccessToken = parseThirdPartyAccessToken(resp.getBody());

                            // Same acceptance rule as the app token: non-empty token and a present
                            // expiry.
                            if (thirdPartyAccessToken == null || thirdPartyAccessToken.getAccessToken().isEmpty()
                                    || thirdPartyAccessToken.getExpiresIn() == null) {

                                callback.onError(new ApiException("Grant AccessToken failed."));

                            } else {
                                // 把token暂存起来
                                tokenStore.saveToken(
                                        thirdPartyAccessToken.getAccessToken(), thirdPartyAccessToken
                                                .getExpiresIn());
                                // token stays null on every failure branch, which is what keeps
                                // the success callback below from running after an error.
                                token = thirdPartyAccessToken.getAccessToken();
                                // The app id comes from the grant's data node and is stored so the
                                // cached path can return it next time.
                                appId = thirdPartyAccessToken.getAppId();
                                //暂存app_id
                                com.ixdetec.bqmmsdk.utils.SdkPreferences.getInstance().setAppId(appId);
                            }
                        } else {
                            callback.onError(new ApiException("Grant AccessToken failed."));
                        }

                        // This runs only when a token was saved above.
                        if (token != null) {
                            callback.onTokenReceived(token, appId);
                        }

                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(e);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }

    }

    /**
     * Resolves to the protected overload that takes a parameter map and a ResultCallback, starting
     * from an empty map.
     */
    public void request(String url, final ResultCallback callback) {
        request(url, new HashMap<String, String>(), callback);
    }

    public void get(String url, ResultCallback callback) {
        request(url, callback);
    }

    /**
     * data is passed as an Object, so it goes through the overload that serializes it to JSON.
     */
    public void post(String url, Object data, ResultCallback callback) {
        request(url, data, callback);
    }

    /**
     * A body that is already a String goes straight to the JSON-string overload, with no extra
     * serialization.
     */
    public void postWithParams(String url, String body, Map<String, String> params, ResultCallback callback) {
        request(url, body, params, callback);
    }

    /**
     * Picks the token path by the platform id and hands the path, params and callback to a handler
     * object that runs once the token is ready.
     */
    public void request(String path, Map<String, String> params, ResponseCallback callback) {
        if (TextUtils.isEmpty(SdkConfig.getPlatformId())) {
            fetchAccessToken(new TokenPostHandler(this, params, path, callback));
        } else {
            fetchThirdPartyAccessToken(SdkConfig.getPlatformId(), SdkConfig.getPlatformKey(),
                    new AppIdPostHandler(this, params, path, callback));
        }
    }

    /**
     * Same path choice as above, with the payload passed to the handler as well.
     */
    public void requestWithBody(String path, String payload, Map<String, String> params, ResponseCallback callback) {
        if (TextUtils.isEmpty(SdkConfig.getPlatformId())) {
            fetchAccessToken(new TokenGetHandler(this, params, path, payload, callback));
        } else {
            fetchThirdPartyAccessToken(SdkConfig.getPlatformId(), SdkConfig.getPlatformKey(),
                    new AppIdGetHandler(this, params, path, payload, callback));
        }
    }

    /**
     * Parameter-only request: once a token is ready it adds the common fields to origParams, signs
     * them and sends them with requestWithParams. It keeps a copy of the caller's original
     * parameters for a retry.
     */
    protected void request(final String url, final Map<String, String> origParams,
                               final ResultCallback callback) {

        // Filled with the caller's parameters before any common field is added, so a retry starts
        // from the caller's own set and not from a map that already has an old token and
        // signature.
        final Map<String, String> params = new HashMap<>();

        if (TextUtils.isEmpty(SdkConfig.getPlatformId())) {
            fetchAccessToken(new TokenCallback() {
                @Override
                public void onTokenReceived(String token) {

                    params.putAll(origParams);
                    // origParams is the caller's map and is changed in place; callers should not
                    // reuse it expecting their original contents.
                    origParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    origParams.put("device_no", SdkConfig.getDeviceNo());
                    origParams.put("os", SdkConfig.getOs());
                    origParams.put("app_id", SdkConfig.getAppId());
                    origParams.put("sdk_version", "2.1.0");
                    origParams.put("app_name", AppInfoUtils.getAppName(BQMM.getInstance().getApplicationContext()));
                    origParams.put("package_name", BQMM.getInstance().getApplicationContext().getPackageName());
                    if (!StringUtils2.isEmpty(SdkConfig.getProvider())) {
                        origParams.put("provider", SdkConfig.getProvider());
                    }
                    if (!StringUtils2.isEmpty(SdkConfig.getAppUid())) {
                        origParams.put("app_uid", SdkConfig.getAppUid());
                    }
                    origParams.put("access_token", token);
                    // This put replaces the timestamp set above, so the signed and sent timestamp
                    // is the one taken here.
                    origParams.put("timestamp", System.currentTimeMillis() + "");
                    origParams.put("region", getRegion());
                    // The signature covers every field added so far, including access_token,
                    // timestamp and region.
                    origParams.put("signature", buildSignature(url, origParams));

                    try {
                        // 构建URL
                        final String completeUrl = getBaseUrl() + "" + "/"
                                + getVersion() + url;
                        httpClient.requestWithParams(completeUrl, origParams,
                                new HttpClient.HttpCallback() {
                                    @Override
                                    public void onResponse(String responseData) {
                                        try {

                                            ApiResponse resp = ResponseParser
                                                    .parse(responseData);

                                            // A null parse result or a missing code is reported as
                                            // an error, not as a success.
                                            if (resp == null || resp.getCode() == null) {
                                                callback.onError(new Exception("response is empty"));
                                            } else if (resp.getCode().intValue() == ResultCode.TOKEN_EXPIRED.intValue()
                                                    && RETRIED.add(callback)) {
                                                // On the first TOKEN_EXPIRED for this callback,
                                                // RETRIED.add returns true, the cached token is
                                                // dropped and the request is reissued, which fetches
                                                // a new token. On a second TOKEN_EXPIRED add returns
                                                // false, so the reply falls through and is handed to
                                                // onSuccess unchanged.
                                                tokenStore.clearToken();
                                                request(url, params, callback);
                                            } else {
                                                // Clearing the mark here lets a later TOKEN_EXPIRED
                                                // for the same callback trigger one more retry.
                                                RETRIED.remove(callback);
                                                callback.onSuccess(resp);
                                            }

                                        } catch (JSONException e) {
                                            callback.onError(e);
                                        }
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        callback.onError(e);
                                    }
                                });
                    } catch (Exception e) {

                        e.printStackTrace();
                        callback.onError(e);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // A token failure ends the request; no API call is made.
                    callback.onError(e);
                }
            });

        } else {
            // Platform path: same steps, but the app_id field comes from the platform grant
            // instead of SdkConfig.
            fetchThirdPartyAccessToken(SdkConfig.getPlatformId(), SdkConfig.getPlatformKey(), new ThirdPartyTokenCallback() {
                @Override
                public void onTokenReceived(final String accessToken, final String thirdPartyAppId) {

                    // Same copy of the caller's parameters as in the app-token branch, taken
                    // before any common field is added.
                    params.putAll(origParams);

                    origParams.put("device_no", SdkConfig.getDeviceNo());
                    origParams.put("os", SdkConfig.getOs());
                    origParams.put("sdk_version", "2.1.0");
                    origParams.put("app_name", AppInfoUtils.getAppName(BQMM.getInstance().getApplicationContext()));
                    origParams.put("package_name", BQMM.getInstance().getApplicationContext().getPackageName());
                    if (!StringUtils2.isEmpty(SdkConfig.getProvider())) {
                        origParams.put("provider", SdkConfig.getProvider());
                    }
                    if (!StringUtils2.isEmpty(SdkConfig.getAppUid())) {
                        origParams.put("app_uid", SdkConfig.getAppUid());
                    }
                    origParams.put("access_token", accessToken);

                    // The app id returned with the platform token is sent, and is part of what
                    // gets signed.
                    origParams.put("app_id", thirdPartyAppId);
                    origParams.put("timestamp", System.currentTimeMillis() + "");
                    origParams.put("region", getRegion());
                    // The signature is computed over the map before the signature field is put in.
                    origParams.put("signature", buildSignature(url, origParams));
                    final String completeUrl = getBaseUrl() + "" + "/"
                            + getVersion() + url;
                    // Parameters go with requestWithParams; there is no body on this path.
                    httpClient.requestWithParams(completeUrl,
                            origParams,
                            new HttpClient.HttpCallback() {
                                @Override
                                public void onResponse(String responseData) {
                                    try {

                                        ApiResponse resp = ResponseParser
                                                .parse(responseData);

                                        if (resp == null || resp.getCode() == null) {
                                            callback.onError(new Exception("response is empty"));
                                        } else if (resp.getCode().intValue() == ResultCode.TOKEN_EXPIRED.intValue()
                                                && RETRIED.add(callback)) {
                                            // Same single-retry rule as the app-token branch,
                                            // keyed by the callback object in the shared set.
                                            tokenStore.clearToken();
                                            request(url, params, callback);
                                        } else {
                                            RETRIED.remove(callback);
                                            callback.onSuccess(resp);
                                        }

                                    } catch (JSONException e) {
                                        callback.onError(e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    callback.onError(e);
                                }
                            }

                    );
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(e);
                }
            });

        }

    }

    /**
     * Sends data as a JSON body with no extra parameters; exceptions raised while dispatching are
     * only printed here.
     */
    protected void request(String url, Object data, final ResultCallback cb) {
        try {
            request(url, data, new HashMap<String, String>(), cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes data with JsonMapper and hands the JSON text to the String-body overload.
     */
    protected void request(String url, Object data,
                               Map<String, String> params, final ResultCallback cb) {
        try {

            // A serialization failure goes to the callback and no request is sent.
            String json = JsonMapper.toJson(data);
            request(url, json, params, cb);
        } catch (Exception e) {

            e.printStackTrace();
            cb.onError(e);
        }
    }

    /**
     * JSON-body request: sends the common fields, the token and the signature in the URL query
     * string and json as the body. A null parameter map is replaced by an empty one.
     */
    protected void request(@NonNull final String url, @NonNull final String json, @Nullable Map<String, String> parameters,
                               final @NonNull ResultCallback cb) {

        // When the caller passes a map it is changed in place by the steps below.
        final Map<String, String> params = parameters == null ? new HashMap<String, String>() : parameters;

        if (TextUtils.isEmpty(SdkConfig.getPlatformId())) {
            fetchAccessToken(new TokenCallback() {
                @Override
                public void onTokenReceived(String token) {
                    // Holds the parameters to reuse on a retry: the caller's fields plus the
                    // common device and app fields, without token, timestamp, region or signature.
                    final Map<String, String> pars = new HashMap<>();

                    // This timestamp is replaced further down, after the copy for a retry is
                    // taken.
                    params.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    params.put("device_no", SdkConfig.getDeviceNo());
                    params.put("os", SdkConfig.getOs());
                    params.put("app_id", SdkConfig.getAppId());
                    params.put("sdk_version", "2.1.0");
                    params.put("app_name", AppInfoUtils.getAppName(BQMM.getInstance().getApplicationContext()));
                    params.put("package_name", BQMM.getInstance().getApplicationContext().getPackageName());
                    if (!StringUtils2.isEmpty(SdkConfig.getProvider())) {
                        params.put("provider", SdkConfig.getProvider());
                    }
                    if (!StringUtils2.isEmpty(SdkConfig.getAppUid())) {
                        params.put("app_uid", SdkConfig.getAppUid());
                    }

                    // Copied before the token and signature are added, so a retry signs again with
                    // the new token and a fresh timestamp.
                    pars.putAll(params);
                    params.put("access_token", token);
                    params.put("timestamp", System.currentTimeMillis() + "");
                    params.put("region", getRegion());
                    // The same map that is signed here is turned into the query string below, so
                    // the server receives exactly the signed fields plus the signature.
                    params.put("signature", buildSignature(url, params));
                    try {
                        // 构建URL
                        final String completeUrl = getBaseUrl() + "" + "/"
                                + getVersion() + url;

                        // 发送请求
                        httpClient.requestWithBody(completeUrl + "?" + StringUtils2.toQueryString(params), json
                                , new HttpClient.HttpCallback() {
                            // The body text json is not part of the signature; only the path and
                            // the query parameters are hashed.
                            @Override
                            public void onResponse(String responseData) {
                                try {
                                    // 返回结果
                                    ApiResponse result = ResponseParser.parse(responseData);
                                    // A missing result or code is reported as an error.
                                    if (result == null || result.getCode() ==null) {
                                        cb.onError(new Exception("response is empty"));
                                    } else if (result.getCode().intValue() == ResultCode.TOKEN_EXPIRED.intValue()
                                            && RETRIED.add(cb)) {
                                        // One retry per callback on TOKEN_EXPIRED, after dropping
                                        // the cached token; the retry reuses json and the saved
                                        // parameter copy.
                                        tokenStore.clearToken();
                                        request(url, json, pars, cb);
                                    } else {
                                        RETRIED.remove(cb);
                                        cb.onSuccess(result);

                                    }
                                } catch (JSONException e) {
                                    cb.onError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                cb.onError(e);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        cb.onError(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    cb.onError(e);
                }
            });

        } else {
            // Platform path for JSON-body requests, signed the same way with the platform token
            // and app id.
            fetchThirdPartyAccessToken(SdkConfig.getPlatformId(), SdkConfig.getPlatformKey()
                    , new ThirdPartyTokenCallback() {
                @Override
                public void onTokenReceived(final String accessToken, final String appId) {
                    String appName = AppInfoUtils.getAppName(BQMM.getInstance().getApplicationContext());
                    // Here the copy is taken before any common field is added, so a retry rebuilds
                    // all of them.
                    final Map<String, String> pars = new HashMap<>();
                    pars.putAll(params);
                    params.put("device_no", SdkConfig.getDeviceNo());
                    params.put("os", SdkConfig.getOs());
                    params.put("sdk_version", "2.1.0");
                    // Unlike the other branches, app_name is left out when the app name is null.
                    if (appName != null) {
                        params.put("app_name", appName);
                    }
                    params.put("package_name", BQMM.getInstance().getApplicationContext().getPackageName());
                    if (!StringUtils2.isEmpty(SdkConfig.getProvider())) {
                        params.put("provider", SdkConfig.getProvider());
                    }
                    if (!StringUtils2.isEmpty(SdkConfig.getAppUid())) {
                        params.put("app_uid", SdkConfig.getAppUid());
                    }
                    params.put("access_token", accessToken);

                    // The app id comes from the platform grant and is signed along with the other
                    // fields.
                    params.put("app_id", appId);
                    params.put("timestamp", System.currentTimeMillis() + "");

                    params.put("region", getRegion());
                    // Signed over every field added above; the signature itself goes in
                    // afterwards.
                    params.put("signature", buildSignature(url, params));

                    try {
                        // 构建URL
                        final String completeUrl = getBaseUrl() + "" + "/"
                                + getVersion() + url;

                        // 发送请求
                        httpClient.requestWithBody(completeUrl + "?" + StringUtils2.toQueryString(params), json
                                , new HttpClient.HttpCallback() {
                            @Override
                            public void onResponse(String responseData) {
                                try {
                                    // 返回结果
                                    ApiResponse result = ResponseParser.parse(responseData);
                                    if (result == null || result.getCode()==null) {
                                        cb.onError(new Exception("response is empty"));
                                    } else if (result.getCode().intValue() == ResultCode.TOKEN_EXPIRED.intValue()
                                            && RETRIED.add(cb)) {
                                        // Same single retry on TOKEN_EXPIRED as the other
                                        // branches, keyed by cb in the shared set.
                                        tokenStore.clearToken();
                                        request(url, json, pars, cb);
                                    } else {
                                        RETRIED.remove(cb);
                                        cb.onSuccess(result);
                                    }
                                } catch (JSONException e) {
                                    cb.onError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                cb.onError(e);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        cb.onError(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    cb.onError(e);
                }
            });
        }
    }

    /**
     * Reads the token from the body's data object; returns null when data is absent or JSON null.
     * Missing access_token or expires_in throws JSONException to the caller.
     */
    private AccessToken parseAccessToken(String json) throws JSONException {
        JSONObject root = new JSONObject(json);

        if (root.isNull("data")) {
            return null;
        } else {

            JSONObject dataNode = root.getJSONObject("data");

            AccessToken accessToken = new AccessToken();

            accessToken.setAccessToken(dataNode.getString("access_token"));
            // expires_in must be an integer (or text that parses as one), otherwise getInt throws.
            accessToken.setExpiresIn(dataNode.getInt("expires_in"));

            return accessToken;
        }
    }

    /**
     * Same layout as parseAccessToken, with app_id and app_secret also required in the data
     * object; a missing one throws JSONException.
     */
    private ThirdPartyAccessToken parseThirdPartyAccessToken(String json) throws JSONException {
        JSONObject root = new JSONObject(json);

        if (root.isNull("data")) {
            return null;
        } else {
            JSONObject dataNode = root.getJSONObject("data");
            ThirdPartyAccessToken accessToken = new ThirdPartyAccessToken();
            accessToken.setAccessToken(dataNode.getString("access_token"));
            accessToken.setExpiresIn(dataNode.getInt("expires_in"));
            accessToken.setAppId(dataNode.getString("app_id"));
            accessToken.setAppSecret(dataNode.getString("app_secret"));
            return accessToken;
        }
    }

}
