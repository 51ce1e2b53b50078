/*
 * Gets an access token for the sticker store API and signs each outgoing request with it. getState
 * first asks ValnezoSdkHandler for an open id through a callback and blocks until it arrives. It
 * then finds a device number and a token, trying memory first, then the "accessToken" preferences,
 * then a network refresh, and returns 0 or 500. signParams adds device, app and token fields plus
 * an MD5 signature to each request. It reads deviceNo, openId and accessToken, which getState
 * fills, so getState must have succeeded first.
 */
package com.valnezo.store;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valnezo.account.AppIdentity;
import com.valnezo.api.TokenCallback;
import com.valnezo.api.request.ApiClient;
import com.valnezo.api.request.RequestExecutor;
import com.valnezo.api.request.ResponseParser;
import com.valnezo.core.holder.PreferenceHolder;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.store.remote.ObjectResponse;
import com.valnezo.store.response.parser.TokenParser;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AccessTokenManager extends ApiClient {
    /**
     * Set by ValnezoStore.load and cleared by ValnezoStore.destroy, so it is null outside that
     * window.
     */
    private static AccessTokenManager instance;
    private String openId;
    /**
     * Built from the server, timestamp holds the token lifetime in seconds; after getState
     * rebuilds it, timestamp holds the absolute expiry time in milliseconds.
     */
    ResourceHelper accessToken;
    private String deviceNo;
    /**
     * Reset to -1 at each token attempt, then 0 on success or the server's error code;
     * getErrorMessage reports it with errorMessage.
     */
    int statusCode;
    String errorMessage;

    public static AccessTokenManager getInstance() {
        return instance;
    }

    static void setInstance(AccessTokenManager instance) {
        AccessTokenManager.instance = instance;
    }

    @Override
    protected final String getBaseUrl() {
        return "https://api.sticker-store.example:1443/api/v1";
    }

    @Override
    protected final int getState() {
        // Records whether the callback has run, so the waiting thread can tell a real delivery
        // from a timeout.
        final AtomicBoolean received = new AtomicBoolean(false);
        ValnezoSdkHandler.sendEventRecord(new TokenCallback() {
            @Override
            public final void onToken(String token) {
                // Locks the same monitor the waiting code below uses, so notifyAll reaches that
                // wait.
                synchronized (AccessTokenManager.this) {
                    AccessTokenManager.this.openId = token;
                    received.set(true);
                    AccessTokenManager.this.notifyAll();
                }
            }
        });
        // Wait up to 15 seconds for the open id.
        synchronized (this) {
            // Checking the flag under the lock first means a token delivered earlier, even
            // synchronously inside sendEventRecord, is not missed by an unnecessary 15 second
            // wait.
            if (!received.get()) {
                try {
                    wait(15000L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException clears, so
                    // callers can still see it.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
            }

            if (!received.get()) {
                return 500;
            }
        }

        Context context = ValnezoStore.getAppContext();
        // The device number is looked up once per instance, then kept in the package preferences
        // so a generated id survives restarts.
        if (this.deviceNo == null) {
            PreferenceHolder preferences = new PreferenceHolder(context.getPackageName() + "_preferences", context);
            this.deviceNo = preferences.getString(IdentityKey.IDENTITY, null);
            if (this.deviceNo == null) {
                this.deviceNo = AppIdentity.getDeviceId();
                preferences.putString(IdentityKey.IDENTITY, this.deviceNo);
            }
        }

        this.statusCode = -1;
        long now = System.currentTimeMillis();
        String token = null;
        long expiresAt = -1L;
        if (this.accessToken != null) {
            token = this.accessToken.key;
            expiresAt = this.accessToken.timestamp;
        }

        // An in-memory token that is past its expiry or has no key is dropped so the stored copy
        // or the server is used instead.
        if ((expiresAt < now || token == null) && this.accessToken != null) {
            this.accessToken = null;
        }

        if (this.accessToken == null) {
            PreferenceHolder tokenPreferences = new PreferenceHolder("accessToken", context);
            token = tokenPreferences.getString(AccessTokenManager.TokenKey.TOKEN, null);
            // Defaulting to ten seconds before now makes a missing stored expiry count as expired.
            expiresAt = tokenPreferences.getLong(AccessTokenManager.TokenKey.EXPIRE_TIME, now - 10000L);
            if (now <= expiresAt && token != null) {
                this.statusCode = 0;
            } else {
                token = null;
                expiresAt = -1L;
                String url = (new StringBuilder()).append("https://api.sticker-store.example:1443/api/v1").append("/token").toString();
                Map params;
                (params = new HashMap()).put("op", "refresh");
                params.put("appid", ValnezoSdkHandler.appId);
                params.put("secret", ValnezoSdkHandler.appSecret);
                RequestExecutor.getSync(url, params, new ResponseParser() {
                    @Override
                    public final Object parse(InputStream input) {
                        ObjectResponse<ResourceHelper> output = new ObjectResponse(DensityUtils.readAll(input), new TokenParser());
                        // The parser runs inside getSync, so these fields are set before getSync
                        // returns and the lines below see them.
                        AccessTokenManager.this.statusCode = output.getErrorCode();
                        if (AccessTokenManager.this.statusCode == 0) {
                            AccessTokenManager.this.accessToken = (ResourceHelper) output.getData();
                        } else {
                            AccessTokenManager.this.errorMessage = output.getMessage();
                        }

                        return null;
                    }
                });
                if (this.accessToken != null) {
                    token = this.accessToken.key;
                    // Converts the lifetime in seconds to an absolute expiry, using one day for
                    // lifetimes of seven days or more and subtracting one minute of margin. For
                    // example, 7200 gives 7,200,000 ms, which is below 604,800,000, so expiresAt =
                    // now + 7,140,000; 864000 gives 864,000,000, so expiresAt = now + 86,400,000 −
                    // 60,000.
                    expiresAt = now + (this.accessToken.timestamp * 1000L < 604800000L ? this.accessToken.timestamp * 1000L : 86400000L) - 60000L;
                    tokenPreferences.putString(AccessTokenManager.TokenKey.TOKEN, token);
                    tokenPreferences.putLong(AccessTokenManager.TokenKey.EXPIRE_TIME, expiresAt);
                }
            }

            // statusCode is 0 here either from a valid stored token or from a successful refresh,
            // and the holder is rebuilt so that timestamp means the absolute expiry.
            if (this.statusCode == 0) {
                this.accessToken = new ResourceHelper(token, expiresAt);
            }
        }

        return this.accessToken != null ? 0 : 500;
    }

    @Override
    protected final String getErrorMessage(int state) {
        // A state of 500 means getState failed before or around the request; any other state
        // reports the server's status code and message.
        return state == 500 ? "Grant AccessToken failed. Error was in the library." : (new StringBuilder()).append("Grant AccessToken failed. Status code was ").append(this.statusCode).append(" and message was ").append(this.errorMessage).toString();
    }

    @Override
    protected final Map<String, String> signParams(String path, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("ssl_res", "true");
        params.put("device_no", this.deviceNo);
        params.put("os", (new StringBuilder()).append("Android").append(Build.VERSION.RELEASE).toString());
        params.put("app_id", ValnezoSdkHandler.appId);
        params.put("sdk_version", "1.2");
        String appName;
        if ((appName = AppIdentity.getAppName()) != null) {
            params.put("app_name", appName);
        }

        params.put("package_name", AppIdentity.getPackageName());
        params.put("provider", "sdk");
        params.put("openid", this.openId);
        params.put("access_token", this.accessToken.key);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The signature is computed last, after both timestamp writes, so it covers every other
        // parameter but not itself.
        params.put("signature", this.computeSignature(path, params));
        return params;
    }

    // Upper-case MD5 of the http base url, the path and the sorted key=value pairs.
    private String computeSignature(String path, Map<String, String> params) {
        if (params != null) {
            List keys;
            // Keys are sorted by natural String order, which is case-sensitive, so the client and
            // server build the same pair order.
            Collections.sort(keys = new ArrayList(params.keySet()));
            List pairs = new ArrayList<>();
            for (String key : (List<String>) keys) {
                pairs.add(new StringBuilder().append(key).append("=").append(params.get(key)));
            }

            // For path "/x" and params {b=2, a=1}, the hashed text is the base url with its scheme
            // changed to http:, then "/x", then "a=1&b=2", with no separator after the path.
            String source = (new StringBuilder()).append("https://api.sticker-store.example:1443/api/v1".replaceAll("^https:", "http:")).append(path).append(TextUtils.join("&", pairs)).toString();
            return DensityUtils.md5(source).toUpperCase();
        }

        // A null map yields an empty signature.
        return "";
    }

    /**
     * Supplies the preference key name under which the device number is stored.
     */
    enum IdentityKey implements PreferenceHolder.Key {
        IDENTITY(0, "identity");

        private final String key;

        private IdentityKey(int index, String key) {
            this.key = key;
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    /**
     * Key names for the cached token string and its absolute expiry in milliseconds.
     */
    enum TokenKey implements PreferenceHolder.Key {
        TOKEN("token"),
        EXPIRE_TIME("expiretime");

        private final String key;

        private TokenKey(String key) {
            this.key = key;
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }
}
