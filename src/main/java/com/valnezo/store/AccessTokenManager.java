/*
 * Signs API requests with an access token and an open id, and retries once when the server says
 * the token has expired. requestToken looks for a token first in memory, then in the "accessToken"
 * preferences, and otherwise fetches one synchronously and stores it. currentId waits for the open
 * id and then calls requestToken, returning 0 or 500. buildParams adds the common fields and a
 * signature to every request. forward wraps callbacks so that an expired-token answer posts
 * message 1001, which clears the cached and stored token, and then repeats the request.
 */
package com.valnezo.store;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.valnezo.sdk2.AppSession;
import com.valnezo.a.promotion.OpenIdCallback;
import com.valnezo.a.net.AsyncApiClient;
import com.valnezo.a.net.RequestExecutor;
import com.valnezo.a.net.ResponseParser;
import com.valnezo.util.CodecUtils;
import com.valnezo.util.IoUtils;
import com.valnezo.util.PrefStore;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.store.api.StoreSingleResponse;
import com.valnezo.store.api.parser.TokenParser;
import com.valnezo.a.net.HttpRequest;
import com.valnezo.api.request.RequestTask;
import com.valnezo.task.AsyncCallback;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import com.valnezo.util.ServerOrigin;

/**
 * AccessToken 管理
 */
public class AccessTokenManager extends AsyncApiClient {

    private static AccessTokenManager instance;

    /**
     * A new manager replaces the current one when there is none or it has stopped running, for
     * example after shutdown.
     */
    public static synchronized AccessTokenManager getInstance() {
        if (instance == null || !instance.isRunning()) {
            instance = new AccessTokenManager();
        }
        return instance;
    }

    /**
     * The static field is cleared before shutdown, so the next getInstance builds a fresh manager.
     */
    static void releaseInstance() {
        final AccessTokenManager manager = instance;
        instance = null;
        if (manager != null) {
            manager.shutdown();
        }
    }

    /**
     * Keys under which the token and its absolute expiry time are kept in the "accessToken"
     * preferences.
     */
    private enum TokenKey implements PrefStore.PrefKey {
        TOKEN ("token"),
        EXPIRE_TIME ("expiretime");

        private final String value;

        TokenKey(String k) {
            value = k;
        }

        @Override
        public String getKey() {
            return value;
        }
    }

    /**
     * Works even without an instance, in which case the result is only returned and not cached.
     * Returns null when no valid token could be found or fetched.
     */
    public static synchronized ResourceHelper requestToken() {
        final AccessTokenManager mgr = instance;
        final ResourceHelper[] tokenHolder = new ResourceHelper[1];
        if (mgr != null) {
            tokenHolder[0] = mgr.cachedToken;
        } else {
            tokenHolder[0] = null;
        }
        // Stays -1 unless a stored token is valid (0) or the server answers with its own error
        // code.
        final int[] statusHolder = {-1};
        final String[] errorHolder = {null};
        final long currentTime = System.currentTimeMillis();
        // 验证 Token 合法性
        String t = null;
        long e = -1;
        if (tokenHolder[0] != null) {
            t = tokenHolder[0].key;
            e = tokenHolder[0].timestamp;
        }
        // An in-memory token that has expired or has no key is dropped, so the stored token is
        // tried next.
        if (e < currentTime || t == null) {
            if (tokenHolder[0] != null) {
                tokenHolder[0] = null;
            }
        }
        // 使用缓存的 Token
        if (tokenHolder[0] == null) {
            final PrefStore prefStore = new PrefStore("accessToken", StoreManager.getContext());
            String token0 = prefStore.getString(TokenKey.TOKEN, null);
            // The default expiry is 10 seconds in the past, so a missing value counts as expired.
            long expireTime0 = prefStore.getLong(TokenKey.EXPIRE_TIME, currentTime - 10000);
            // A valid stored token sets status 0, and the token is rebuilt from the stored values
            // further down.
            if (currentTime <= expireTime0 && token0 != null) {
                statusHolder[0] = 0;
            } else {
                // 存储的 Token 不可用, 请求新的 Token
                expireTime0 = -1;
                token0 = null;
                final String TOKEN_URL = ServerOrigin.apply("https://api.sticker-cloud.example:1443/api/v1/token");
                final Map<String, String> params = new HashMap<>();
                params.put("op", "refresh");
                params.put("appid", ValnezoCore.appId);
                params.put("secret", ValnezoCore.appSecret);
                // Blocks the calling thread. The parser fills the holders, and the token is set
                // only when the error code is 0.
                RequestExecutor.getSync(TOKEN_URL, params, new ResponseParser<Void>() {
                    @Override
                    public Void parse(InputStream inputStream) {
                        final StoreSingleResponse<ResourceHelper> tokenResponse = new StoreSingleResponse<ResourceHelper>(
                                IoUtils.readAll(inputStream), new TokenParser());
                        statusHolder[0] = tokenResponse.getErrorCode();
                        if (statusHolder[0] == 0) {
                            tokenHolder[0] = tokenResponse.getData();
                        } else {
                            errorHolder[0] = tokenResponse.getMessage();
                        }
                        return null;
                    }
                });
                if (tokenHolder[0] != null) {
                    // 存储 Token
                    token0 = tokenHolder[0].key;
                    // The server value is taken as seconds. Example: 7200 s is less than a week,
                    // so the lifetime is 7,200,000 - 60,000 = 7,140,000 ms, ending one minute
                    // early. A week or more is capped at 1439 minutes (86,340,000 ms).
                    e = tokenHolder[0].timestamp;
                    long oneweek = 604800000L;
                    long mrTime;
                    if (e * 1000 < oneweek) {
                        mrTime = e * 1000 - 60000;
                    } else {
                        mrTime = (1440 - 1) * 60000;
                    }
                    expireTime0 = currentTime + mrTime;
                    prefStore.putString(TokenKey.TOKEN, token0);
                    prefStore.putLong(TokenKey.EXPIRE_TIME, expireTime0);
                }
            }
            // 记录 Token
            if (statusHolder[0] == 0) {
                tokenHolder[0] = new ResourceHelper(token0, expireTime0);
            }
        }
        // The status and message are kept for errorMessage, and also when the fetch failed.
        if (mgr != null) {
            mgr.cachedToken = tokenHolder[0];
            mgr.statusCode = statusHolder[0];
            mgr.errorMessage = errorHolder[0];
        }
        return tokenHolder[0];
    }

    private String openId;
    private ResourceHelper cachedToken;
    private int statusCode;
    private String errorMessage;

    /**
     * Sorts the keys, joins them as key=value with &, and adds this in front: the base URL with
     * https changed to http, then the path. The MD5 of that string, in upper case, is the
     * signature. Example: {b=2, a=1} with path "/x" hashes "<base>/xa=1&b=2". A null map gives an
     * empty signature.
     */
    public static String sign(String path, Map<String, String> params) {
        String signature = "";
        if (params != null) {
            final List<String> keys = new ArrayList<>(params.keySet());
            Collections.sort(keys);
            final List<StringBuilder> items = new ArrayList<>();
            for (String key : keys) {
                items.add(new StringBuilder().append(key).append("=").append(params.get(key)));
            }
            signature = CodecUtils.md5(
                    ServerOrigin.apply("https://api.sticker-cloud.example:1443/api/v1").replaceAll("^https:", "http:") + path + TextUtils.join("&", items));
            signature = signature.toUpperCase();
        }
        return signature;
    }

    @Override
    protected void handleResult(int what, Message message) {
        // Message 1001 drops the cached token and sets the stored expiry to -1, so the next
        // requestToken fetches a new token.
        if (message.what == 1001) {
            cachedToken = null;
            new PrefStore("accessToken", StoreManager.getContext())
                    .putLong(TokenKey.EXPIRE_TIME, -1);
        } else {
            super.handleResult(what, message);
        }
    }

    @Override
    protected String baseUrl() {
        return ServerOrigin.apply("https://api.sticker-cloud.example:1443/api/v1");
    }

    @Override
    protected String errorMessage(int errorMethod) {
        // 500 is the local failure code returned by currentId. Other codes report the last status
        // and message from requestToken.
        if (errorMethod == 500) {
            return "Grant AccessToken failed. Error was in the library.";
        } else {
            return new StringBuilder().append("Grant AccessToken failed. Status code was ")
                .append(statusCode).append(" and message was ").append(errorMessage).toString();
        }
    }

    @Override
    protected Map<String, String> buildParams(String path, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("ssl_res", "true");
        params.put("device_no", AppSession.getIdentity());
        params.put("os", "Android" + Build.VERSION.RELEASE);
        params.put("app_id", ValnezoCore.appId);
        params.put("sdk_version", ValnezoStore.VERSION);
        String appName = AppSession.getAppName();
        if (appName != null) {
            params.put("app_name", appName);
        }
        params.put("package_name", AppSession.getPackageName());
        params.put("provider", "sdk");
        params.put("openid", openId);
        params.put("access_token", cachedToken.key);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("signature", sign(path, params));
        return params;
    }

    /**
     * Asks for the open id asynchronously and waits on this object's monitor for up to 15 s.
     * Returns 500 if no id arrives or no token can be obtained, and 0 otherwise.
     */
    @Override
    protected int currentId() {
        final AtomicBoolean openIdAcquired = new AtomicBoolean(false);
        ValnezoCore.requestOpenId(new OpenIdCallback() {
            @Override
            public void onOpenId(String openID) {
                synchronized (AccessTokenManager.this) {
                    openId = openID;
                    openIdAcquired.set(true);
                    AccessTokenManager.this.notifyAll();
                }
            }
        });
        // The flag is checked under the same lock the callback uses, so an answer that arrives
        // before wait is not missed.
        synchronized (this) {
            if (!openIdAcquired.get()) {
                try {
                    wait(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!openIdAcquired.get()) {
                return 500;
            }
        }
        requestToken();
        return cachedToken != null ? 0 : 500;
    }

    /**
     * The map is copied so that the added signing fields do not reach the caller's map, and the
     * untouched original can be reused for the retry.
     */
    public void getWithParams(String relativeUrl, Map<String, String> params,
                              RequestTask.Callback<String> callback) {
        get(relativeUrl, copyOf(params), forward(false, false, relativeUrl, params, null, callback));
    }

    public void postWithBody(String relativeUrl, Map<String, String> params, byte[] body,
                             RequestTask.Callback<String> callback) {
        post(relativeUrl, copyOf(params), body, forward(true, false, relativeUrl, params, body, callback));
    }

    private static Map<String, String> copyOf(Map<String, String> params) {
        return params != null ? new HashMap<String, String>(params) : null;
    }

    /**
     * An answer that the token has expired resets it (message 1001) and sends the request once
     * more, which fetches a new token first.
     */
    private HttpRequest.ResponseCallback<String> forward(final boolean post, final boolean retried, final String relativeUrl,
                                                         final Map<String, String> params, final byte[] body,
                                                         final RequestTask.Callback<String> callback) {
        return new HttpRequest.ResponseCallback<String>(AsyncCallback.ExecType.Current) {
            @Override
            protected void onSuccess(String response) {
                // The retried flag limits this to a single repeat for each request.
                if (!retried && tokenExpired(response)) {
                    handler.obtainMessage(1001).sendToTarget();
                    if (post) {
                        post(relativeUrl, copyOf(params), body, forward(true, true, relativeUrl, params, body, callback));
                    } else {
                        get(relativeUrl, copyOf(params), forward(false, true, relativeUrl, params, null, callback));
                    }
                    return;
                }
                callback.callSuccess(response);
            }

            @Override
            protected void onFailure(int errorCode, String errText) {
                callback.callFailure(errorCode, errText);
            }
        };
    }

    /**
     * A response that is not JSON, or has no error_code (optInt gives 0), does not count as an
     * expired token.
     */
    private static boolean tokenExpired(String response) {
        try {
            return new JSONObject(response).optInt("error_code") == ResultCode.TOKEN_EXPIRED;
        } catch (JSONException e) {
            return false;
        }
    }
}
