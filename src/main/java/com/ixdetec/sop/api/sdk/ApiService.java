/*
 * Base for one typed group of API calls. Each call hands a request object to refreshToken, which
 * passes it an access token. The GET and POST request objects then add the token, a timestamp and
 * a signature to the caller's parameters and send the request through the network manager.
 * Responses are parsed into the type argument T, which is read by reflection in the constructor.
 * Host, version, credentials and token manager must be set before any call, as ApiClient.register
 * does.
 */
package com.ixdetec.sop.api.sdk;

import android.content.Context;

import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.ResponseStatus;
import com.ixdetec.sop.utils.SignUtils;
import com.ixdetec.sop.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public abstract class ApiService<T> implements ApiConfig {

    private static final String PREFIX = "";

    private static final String ACCESS_TOKEN_PARAM = "access_token";

    private static final String TIMESTAMP_PARAM = "timestamp";

    private static final String SIGNATURE_PARAM = "signature";

    private String host;

    private String appId;

    private String appSecret;

    private String version;

    /**
     * Class of T, taken from the subclass's generic superclass; the request objects parse response
     * bodies into it.
     */
    protected Class<T> responseClass;

    /**
     * Set by ApiClient.register and read by refreshToken.
     */
    AccessTokenManager tokenManager;

    NetworkManager networkManager;

    @SuppressWarnings("unchecked")
    public ApiService() {
        // A subclass must extend ApiService directly with a concrete type, such as
        // ApiService<Item>; otherwise the generic superclass is not a ParameterizedType holding a
        // Class, and a cast here throws.
        ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
        responseClass = (Class<T>) pt.getActualTypeArguments()[0];
        networkManager = NetworkManager.getInstance();
    }

    private static HttpEntity toJsonEntity(Object obj) throws UnsupportedEncodingException {
        String json = JsonUtils.toJson(obj);

        StringEntity entity;
        entity = new StringEntity(json, "UTF-8");
        entity.setContentType("application/json;charset=UTF-8");
        return entity;
    }

    @Override
    public final String getHost() {
        return host;
    }

    @Override
    public final void setHost(String host) {
        this.host = host;
    }

    @Override
    public final String getVersion() {
        return version;
    }

    @Override
    public final void setVersion(String version) {
        this.version = version;
    }

    @Override
    public final String getAppId() {
        return appId;
    }

    @Override
    public final void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public final String getAppSecret() {
        return appSecret;
    }

    @Override
    public final void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public final void setTokenManager(AccessTokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    /**
     * <p>
     * 生成请求签名
     * </p>
     */
    protected final String sign(String path, Map<String, String> params) {
        // The signed text is host, "/", version, path and UrlUtils.buildQuery(params, true),
        // joined with no other separator, so path must start with "/". For host H, version v1 and
        // path /items, the text begins "H/v1/items". The digest is then upper-cased.
        return SignUtils.digest(new StringBuilder().append(host).append("/").append(version).append(path)
                .append(UrlUtils.buildQuery(params, true)).toString()).toUpperCase();
    }

    /**
     * Calls back at once with the stored token while it is unexpired. Otherwise it requests a new
     * token with GET host/version/token, sending op=refresh, appid and secret, and passes the
     * response's access_token to the callback.
     */
    private void refreshToken(final AccessTokenCallback callback) {
        String token = tokenManager.getAccessToken();
        if (token != null) {
            callback.onAccessToken(token);
        }
        else {
            try {
                final String url = new StringBuilder().append(host).append("/").append(version).append("/token")
                        .toString();
                Map<String, String> params = new HashMap<String, String>();
                params.put("op", "refresh");
                params.put("appid", appId);
                params.put("secret", appSecret);
                networkManager.get(url, params, new NetworkManager.ResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        Token tokenResponse = JsonUtils.fromJson(response, Token.class);
                        callback.onAccessToken(tokenResponse.getAccess_token());
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
            }
            catch (Exception e) {
                // Errors raised while starting the token request reach the callback's onError.
                e.printStackTrace();
                callback.onError(e);
            }
        }
    }

    private void getWithoutParams(String path, ResponseCallback<T> callback) {
        get(path, new HashMap<String, String>(), callback);
    }

    /**
     * Signing and sending wait until a token is available; SignedGetRequest then adds entries to
     * params, so the caller's map is changed.
     */
    protected final void get(String path, Map<String, String> params, ResponseCallback<T> callback) {
        refreshToken(new SignedGetRequest(this, params, path, callback));
    }

    private void requestDefault(String method, Map<String, String> params, ResponseCallback<T> callback) {
        request(method, params, false, callback);
    }

    /**
     * docCheck travels with the SignedRequest that refreshToken hands the token to.
     */
    protected final void request(String path, Map<String, String> params, boolean docCheck,
            ResponseCallback<T> callback) {
        refreshToken(new SignedRequest(this, params, docCheck, path, callback));
    }

    private void postJson(Context context, String path, Object body, ResponseCallback<T> callback) {
        try {
            String json = JsonUtils.toJson(body);
            StringEntity data = new StringEntity(json, "UTF-8");
            data.setContentType("application/json;charset=UTF-8");
            postJson(context, path, data, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Serializes body to JSON and sends it as the request body through postEntity; params go into
     * the URL query string.
     */
    protected final void post(Context context, String path, Object body, Map<String, String> params,
            ResponseCallback<T> callback) {
        try {
            String json = JsonUtils.toJson(body);
            // If body cannot be serialized the error is printed and passed on to callback.
            postEntity(context, path, json, params, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    private void postRaw(Context context, String path, String body, ResponseCallback<T> callback) {
        postEntity(context, path, body, new HashMap<String, String>(), callback);
    }

    /**
     * entity is the finished body text. SignedPostRequest signs params and appends them to the URL
     * as a query, and context is carried along with it.
     */
    protected final void postEntity(Context context, String path, String entity, Map<String, String> params,
            ResponseCallback<T> callback) {
        refreshToken(new SignedPostRequest(this, params, path, entity, callback, context));
    }

    private static <O> ApiResponseObject<O> errorResponse(String error) {
        return new ApiResponseObject<O>(ResponseStatus.ERROR, error);
    }

    private static <O> ApiResponseObject<O> successResponse(O data) {
        return new ApiResponseObject<O>(ResponseStatus.SUCCESS, null, data);
    }

    private static <O> ApiResponseObject<List<O>> listResponse(List<O> data) {
        return new ApiResponseObject<List<O>>(ResponseStatus.SUCCESS, null, data);
    }

}
