/*
 * Client for the GIF service that signs every request and obtains an openid for the app user
 * before other calls go out. Instances are shared per app id through a reference-counted map, and
 * dispose releases one reference. getState authenticates against /user/auth when no openid is
 * held; the openid is then added to the common parameters of later requests and returned to
 * TokenCallback through the handler. Each request's parameters get common device and app fields
 * plus an MD5 signature over the sorted parameters, and setUser and trackEvent send usage events
 * through EventUploader.
 */
package com.valnezo.api;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valnezo.account.AppIdentity;
import com.valnezo.account.UserCredentials;
import com.valnezo.api.request.ApiClient;
import com.valnezo.api.request.RequestExecutor;
import com.valnezo.api.request.ResponseParser;
import com.valnezo.account.events.EventUploader;
import com.valnezo.account.profile.Gender;
import com.valnezo.util.ServerOrigin;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.codec.gif.GifUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValnezoClient extends ApiClient {
    /**
     * Maps app id to its shared client and the number of getInstance calls not yet matched by
     * dispose.
     */
    private static final HashMap<String, Pair<ValnezoClient, Integer>> instances = new HashMap();
    private final AppIdentity config;

    private ValnezoClient(String appId, String appKey) {
        this.config = new AppIdentity(appId, appKey);
    }

    /**
     * An existing entry is returned with its count raised by one; its appKey is not replaced by
     * the one passed here.
     */
    public static synchronized ValnezoClient getInstance(String appId, String appKey) {
        ValnezoClient client;
        Pair instance = (Pair) ValnezoClient.instances.get(appId);

        if (instance != null) {
            client = (ValnezoClient) instance.first;
            ValnezoClient.instances.put(appId, new Pair(instance.first, (Integer) instance.second + 1));
        } else {
            client = new ValnezoClient(appId, appKey);
            ValnezoClient.instances.put(appId, new Pair(client, 1));
        }

        return client;
    }

    /**
     * Takes the class lock as well as the instance lock so the count update cannot interleave with
     * getInstance. The base dispose runs only when the last reference is released; for example,
     * two getInstance calls need two dispose calls. With no entry for the app id, nothing happens.
     */
    public final synchronized void dispose() {
        synchronized (ValnezoClient.class) {
        String id = this.config.getAppId();
        Pair instance = (Pair) ValnezoClient.instances.get(id);

        if (instance != null) {
            int count = (Integer) instance.second - 1;

            if (count == 0) {
                ValnezoClient.instances.remove(id);
                super.dispose();
                return;
            }

            ValnezoClient.instances.put(id, new Pair(this, count));
        }
        }

    }

    public final void setUser(UserCredentials user) {
        this.config.setSession(user);
        // ping is called only while no openid is held, right after the new session is stored.
        if (this.config.getOpenId() == null) ping();

        try {
            JSONObject data = new JSONObject();

            // The user_id and user_name fields carry the access token and refresh token values.
            data.put("user_id", user.getAccessToken());
            data.put("user_name", user.getRefreshToken());

            Gender profile = user.getProfile();
            if (profile != null) {
                data.put("gender", profile.getCode());
            }

            this.trackEvent("developerSetUser", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void deliverToken(final TokenCallback callback) {
        // Message 1001 with the callback is queued on the handler, so onToken is called from
        // handleResult rather than in the caller.
        this.handler.obtainMessage((int) 1001, callback).sendToTarget();
    }

    protected final String getBaseUrl() {
        return ServerOrigin.apply("https://apis.gifsdk.example/private/v2");
    }

    protected final void handleResult(int errorCode, Message request) {
        // Only message 1001 carries a TokenCallback; every other message goes to the superclass.
        if (request.what == 1001) {
            ((TokenCallback) request.obj).onToken(this.config.getOpenId());
        } else {
            super.handleResult(errorCode, request);
        }
    }

    /**
     * Adds the device and app fields shared by all requests; openid is added only once
     * authentication has set it.
     */
    public static void addCommonParams(Map<String, String> params, String appId, String openId) {
        params.put("os", "Android" + Build.VERSION.RELEASE);
        params.put("sdk_version", "1.2");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("app_id", appId);
        params.put("ssl_res", "true");

        String appName = AppIdentity.getAppName();
        if (appName != null) params.put("app_name", appName);

        params.put("package_name", AppIdentity.getPackageName());
        params.put("device_no", AppIdentity.getDeviceId());

        if (openId != null) params.put("openid", openId);
        // Any earlier signature is removed so that it is not included when the map is signed
        // again.
        params.remove("signature");
    }

    /**
     * The second argument is the secret mixed into the hash; signParams2 passes the app key. For
     * example, path /gifs/trending, secret K and params {size=20, p=1} give the string
     * /gifs/trendingKp=1&size=20, whose MD5 is returned in upper case. A null map returns an empty
     * string.
     */
    public static String computeSignature(String path, String appId, Map<String, String> params) {
        if (params != null) {
            ArrayList keys = new ArrayList(params.keySet());

            // Sorting the keys makes the signature independent of the map's iteration order.
            Collections.sort(keys);

            ArrayList list = new ArrayList();

            for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();

                list.add(key + '=' + (String) params.get(key));
            }

            String joined = TextUtils.join("&", list);

            String signature = path + appId + joined;
            return DensityUtils.md5(signature).toUpperCase();
        }

        return "";
    }

    /**
     * The first argument is the request path and the second the parameter map, which gets the
     * common fields and then the signature computed over all of them.
     */
    protected final Map<String, String> signParams(String params, Map<String, String> path) {
        path = this.withCommonParams(path);
        path.put("signature", this.signParams2(params, path));

        return path;
    }

    /**
     * Each event is wrapped as event_title and event_params, queued, and an upload is started
     * straight away; any failure is only printed.
     */
    public final void trackEvent(String eventName, JSONObject eventParams) {
        try {
            JSONObject object = new JSONObject();

            object.put("event_title", eventName);
            object.put("event_params", eventParams);

            GifUtil gif = new GifUtil(this.config.getAppId(), this.config.getOpenId(), object.toString());

            EventUploader.enqueue(gif);

            EventUploader.upload(this.config.getAppId(), this.config.getAppKey(), this.config.getOpenId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called only from getState while no openid is held, so the common parameters built here carry
     * no openid. Returns 0 once an openid is stored, 40001 when the server gives none, and 500
     * when an exception is thrown.
     */
    private int authenticate() {
        try {
            String value;
            String path = "/user/auth";
            Map params = new HashMap<String, String>();
            String accessToken = this.config.getAccessToken();

            if (accessToken != null) {
                params.put("third_key", accessToken);
            }

            String refreshToken = this.config.getRefreshToken();

            if (refreshToken != null) {
                params.put("name", refreshToken);
            }

            Gender profile = this.config.getProfile();

            if (profile != null) {
                params.put("gender", String.valueOf(profile.getCode()));
            }

            UserCredentials session = this.config.getSession();

            if (session != null) {
                JSONObject extras = session.getExtras();

                // Session extras are extended with nickname, avatar URL and region under the keys
                // used here, and sent as the JSON string param info.
                if (extras == null) extras = new JSONObject();

                if ((value = this.config.getNickname()) != null) extras.put("user_address", value);
                if ((value = this.config.getAvatarUrl()) != null) extras.put("user_email", value);
                if ((value = this.config.getRegion()) != null) extras.put("user_phone", value);

                params.put("info", extras.toString());
            }

            // The signature covers the user fields and the common fields together, but only the
            // common fields and the signature go in the map passed to postSync; the user fields
            // travel in the body.
            Map commonParams = this.withCommonParams((Map<String, String>) null);
            HashMap params2 = new HashMap(params.size() + commonParams.size());

            params2.putAll(params);
            // Common fields are added last, so they win over a user field with the same key.
            params2.putAll(commonParams);

            commonParams.put("signature", this.signParams2(path, (Map<String, String>) params2));

            ArrayList bodyParams = new ArrayList();
            Iterator keys = params.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Values are URL-encoded in UTF-8 and + is replaced by %20, so spaces are sent as
                // %20.
                bodyParams.add(key + "=" + URLEncoder.encode((String) params.get(key), "UTF-8").replace("+", "%20"));
            }

            byte[] body = TextUtils.join("&", bodyParams).getBytes();

            RequestExecutor.postSync(ServerOrigin.apply("https://apis.gifsdk.example/private/v2" + path), commonParams,
                    body, new ResponseParser() {
                        private Void parseBody(InputStream stream) {
                            String response = DensityUtils.readAll(stream);

                            try {
                                JSONObject json = new JSONObject(response);

                                // Status 0 stores data.openid; any other status or a JSON error
                                // clears the openid, which makes authenticate return 40001.
                                if (json.getInt("status") == 0) {
                                    config.setOpenId(json.getJSONObject("data").getString("openid"));
                                    return null;
                                }

                                Log.w("GifSdk", "API returned " + json.getInt("status") + ' ' + json.optString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            config.setOpenId((String) null);
                            return null;
                        }

                        public final Object parse(InputStream stream) {
                            return parseBody(stream);
                        }
                    });

            if (this.config.getOpenId() == null) {
                return 40001;
            }

            // Events queued before authentication are uploaded now that an openid exists.
            EventUploader.upload(this.config.getAppId(), this.config.getAppKey(), this.config.getOpenId());
        } catch (Exception e) {
            e.printStackTrace();
            return 500;
        }

        return 0;
    }

    /**
     * A null map is replaced by a new one, so callers can build the common set from nothing.
     */
    private Map<String, String> withCommonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap();
        }

        addCommonParams(params, this.config.getAppId(), this.config.getOpenId());

        return params;
    }

    private String signParams2(String params, Map<String, String> path) {
        return computeSignature(params, this.config.getAppKey(), path);
    }

    /**
     * Synchronized, so concurrent callers wait while one authenticates, and later ones see the
     * stored openid and return 0 without a new request.
     */
    public final synchronized int getState() {
        if (this.config.getOpenId() == null) {
            return this.authenticate();
        }

        return 0;
    }

    protected final String getErrorMessage(int errorCode) {
        return "User auth failure.";
    }
}
