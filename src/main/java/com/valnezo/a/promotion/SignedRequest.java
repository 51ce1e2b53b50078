/*
 * Sends GET requests whose query carries device and app parameters plus a signature over them. get
 * prefixes the path with the base URL, buildParams fills in the common parameters and then signs,
 * and sign hashes the path, the secret and the sorted key=value pairs. The signature must be
 * computed after every other parameter is in place, because any later change would no longer match
 * it.
 */
package com.valnezo.a.promotion;

import android.os.Build;
import android.text.TextUtils;

import com.valnezo.sdk2.AppSession;
import com.valnezo.a.net.AsyncApiClient;
import com.valnezo.a.net.HttpRequest;
import com.valnezo.a.net.RequestExecutor;
import com.valnezo.util.CodecUtils;
import com.valnezo.util.ServerOrigin;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SignedRequest {
    public final String appId;
    public final String appSecret;
    public final String openId;

    SignedRequest(String appId, String appSecret, String openId) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.openId = openId;
    }

    protected String getBaseUrl() {
        return ServerOrigin.apply("https://api.sticker-service.example/private/v2");
    }

    public void get(String url, HttpRequest.ResponseCallback<String> callback) {
        RequestExecutor.enqueueGet(getBaseUrl() + url, buildParams(url, null), callback, AsyncApiClient.stringParser);
    }

    /**
     * When the given map is non-null it is filled and returned itself, so the caller's map gains
     * the common keys and the signature; a null map yields a new HashMap.
     */
    public Map<String, String> buildParams(String url, Map<String, String> params) {
        params = addCommonParams(params);
        Map<String, String> sign = params;
        params.put("signature", sign(url, sign));
        return sign;
    }

    private Map<String, String> addCommonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap();
        }
        params.put("os", new StringBuilder(String.valueOf("Android")).append(Build.VERSION.RELEASE).toString());
        params.put("sdk_version", "3.1.3");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("app_id", this.appId);
        params.put("ssl_res", "true");
        String appName = AppSession.getAppName();
        if (appName != null) {
            params.put("app_name", appName);
        }
        params.put("package_name", AppSession.getPackageName());
        params.put("device_no", AppSession.getIdentity());
        if (this.openId != null) {
            params.put("openid", this.openId);
        }
        // Drops any old signature so that a reused map is not signed over its previous signature.
        params.remove("signature");
        return params;
    }

    /**
     * Example: url /a, secret S and params {b=2, a=1} give the uppercased md5 of "/aSa=1&b=2". A
     * null map, or an exception from hashing, yields an empty string.
     */
    public String sign(String url, Map<String, String> params) {
        if (params != null) {
            ArrayList<String> keys = new ArrayList(params.keySet());
            Collections.sort(keys);
            ArrayList<Object> kvPairs = new ArrayList();
            for (String key : keys) {
                kvPairs.add(new StringBuilder(key).append('=').append(params.get(key)));
            }
            try {
                return CodecUtils.md5(url + this.appSecret + TextUtils.join("&", kvPairs)).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
