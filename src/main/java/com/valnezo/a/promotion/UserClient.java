/*
 * Provides one shared API client per app id that signs every request, obtains an openid from the
 * auth endpoint while none is held, and logs events tied to that openid. getInstance and shutdown
 * keep a reference count in a static map, and the base client shuts down only when the count
 * reaches zero. currentId authenticates synchronously while no openid is held. postCallback and
 * handleResult deliver the held openid, or null on a nonzero status, to OpenIdCallbacks, which
 * logEvent uses to queue and upload events. Signing adds the common parameters first, then an MD5
 * over path, key and sorted pairs.
 */
package com.valnezo.a.promotion;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valnezo.sdk2.AppSession;
import com.valnezo.sdk2.UserInfo;
import com.valnezo.sdk.events.EventRecord;
import com.valnezo.sdk.events.EventUploader;
import com.valnezo.a.net.AsyncApiClient;
import com.valnezo.a.net.RequestExecutor;
import com.valnezo.a.net.ResponseParser;
import com.valnezo.account.profile.Gender;
import com.valnezo.util.CodecUtils;
import com.valnezo.util.IoUtils;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.ServerOrigin;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserClient extends AsyncApiClient {
    /**
     * Maps each app id to its client and the number of getInstance calls not yet matched by
     * shutdown; guarded by the UserClient class lock.
     */
    private static final HashMap<String, Pair<UserClient, Integer>> clientCache = new HashMap<>();
    private final AppSession settings;

    // one shared client per app id, reference counted
    public static synchronized UserClient getInstance(String appId, String appSecret) {
        UserClient client;
        // On a cache hit appSecret is not used, so the first caller's secret stays with the
        // client. Example: two getInstance calls for one id return the same client with a count of
        // 2.
        if (clientCache.containsKey(appId)) {
            Pair<UserClient, Integer> cached = (Pair) clientCache.get(appId);
            client = (UserClient) cached.first;
            clientCache.put(appId, new Pair(cached.first, Integer.valueOf(((Integer) cached.second).intValue() + 1)));
        } else {
            client = new UserClient(appId, appSecret);
            clientCache.put(appId, new Pair(client, Integer.valueOf(1)));
        }
        return client;
    }

    private UserClient(String appId, String appSecret) {
        this.settings = new AppSession(appId, appSecret);
    }

    @Override
    public synchronized void shutdown() {
        String appId = this.settings.getAppId();
        synchronized (UserClient.class) {
            Pair<UserClient, Integer> cached = (Pair) clientCache.get(appId);
            // A missing entry means the count already reached zero, so extra shutdown calls do
            // nothing. Example: a count of 2 becomes 1 and the client stays open; a count of 1
            // removes the entry and shuts the base client down, after which getInstance builds a
            // new client.
            if (cached != null) {
                int count = ((Integer) cached.second).intValue() - 1;
                if (count == 0) {
                    clientCache.remove(appId);
                    super.shutdown();
                } else {
                    clientCache.put(appId, new Pair(this, Integer.valueOf(count)));
                }
            }
        }
    }

    @Override
    protected String baseUrl() {
        return ServerOrigin.apply("https://api.sticker-service.example/private/v2");
    }

    public void setUser(UserInfo user) {
        this.settings.setUser(user);
        if (this.settings.getOpenId() == null) {
            sendKeepAlive();
        }
    }

    /**
     * Queues the callback as message 1001 on the client's handler; handleResult later answers it
     * with the openid or null.
     */
    public void postCallback(OpenIdCallback callback) {
        this.handler.obtainMessage(1001, callback).sendToTarget();
    }

    /**
     * Mutates and returns the given map, or a new one for null: the common parameters are added,
     * any old signature is removed, and the signature over everything else is added last.
     */
    public static Map<String, String> signParams(AppSession settings, String url, Map<String, String> params) {
        params = withCommonParams(settings, params);
        Map<String, String> sign = params;
        params.put("signature", buildSignature(url, settings.getAppKey(), sign));
        return sign;
    }

    public static void addCommonParams(Map<String, String> params, String appId, String openId) {
        params.put("os", new StringBuilder(String.valueOf("Android")).append(Build.VERSION.RELEASE).toString());
        params.put("sdk_version", "3.1.3");
        // The millisecond timestamp makes each signature differ, even for identical requests.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("app_id", appId);
        params.put("ssl_res", "true");
        String appName = AppSession.getAppName();
        if (appName != null) {
            params.put("app_name", appName);
        }
        params.put("package_name", AppSession.getPackageName());
        params.put("device_no", AppSession.getIdentity());
        if (openId != null) {
            params.put("openid", openId);
        }
        // Removing signature here keeps a resent map from being signed over its previous
        // signature.
        params.remove("signature");
    }

    /**
     * Unlike SignedRequest.sign, a hashing exception propagates to the caller instead of yielding
     * an empty string; a null map still yields an empty string.
     */
    public static String buildSignature(String url, String appSecret, Map<String, String> params) {
        if (params != null) {
            ArrayList<String> keys = new ArrayList(params.keySet());
            Collections.sort(keys);
            ArrayList<Object> kvPairs = new ArrayList();
            for (String key : keys) {
                kvPairs.add(new StringBuilder(key).append('=').append(params.get(key)));
            }
            return CodecUtils.md5(url + appSecret + TextUtils.join("&", kvPairs)).toUpperCase();
        }
        return "";
    }

    private static Map<String, String> withCommonParams(AppSession settings, Map<String, String> params) {
        if (params == null) {
            params = new HashMap();
        }
        addCommonParams(params, settings.getAppId(), settings.getOpenId());
        return params;
    }

    /**
     * The event is built only once the openid is known, so it records null when handleResult got a
     * nonzero status. Errors while building or uploading are printed and dropped.
     */
    private void logEvent(final String eventTitle, final String eventType, final JSONObject eventParams) {
        postCallback(new OpenIdCallback() {
            @Override
            public void onOpenId(String openid) {
                try {
                    JsonBuilder builder = new JsonBuilder();
                    builder.put("event_title", eventTitle);
                    builder.put("event_type", eventType);
                    builder.put("event_params", eventParams);
                    builder.put("timestamp", Long.valueOf(System.currentTimeMillis()));
                    EventRecord eventRecord = new EventRecord(settings.getAppId(), openid, builder.json.toString());

                    EventUploader.instance.enqueue(eventRecord);
                    EventUploader.instance.uploadNow(new EventUploader.UploadParams(settings.getAppId(), settings.getAppKey()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void logEventMap(String eventTitle, String eventType, Map<String, Object> eventParams) {
        // For count events, a missing count is set to 1 in the caller's own map; a null map throws
        // here when the type is count.
        if (TextUtils.equals(eventType, "count") && !eventParams.containsKey("count")) {
            eventParams.put("count", Integer.valueOf(1));
        }
        logEvent(eventTitle, eventType, new JSONObject(eventParams));
    }

    @Override
    protected void handleResult(int status, Message task) {
        // Only message 1001 from postCallback is handled here; every other message goes to the
        // base class.
        if (task.what == 1001) {
            OpenIdCallback callback = (OpenIdCallback) task.obj;
            if (status == 0) {
                callback.onOpenId(this.settings.getOpenId());
            } else {
                callback.onOpenId(null);
            }
        } else {
            super.handleResult(status, task);
        }
    }

    /**
     * Overrides the base hook so that its parameters come back signed with the session key.
     */
    @Override
    protected Map<String, String> buildParams(String url, Map<String, String> params) {
        return signParams(this.settings, url, params);
    }

    private String sign(String url, Map<String, String> params) {
        return buildSignature(url, this.settings.getAppKey(), params);
    }

    /**
     * Synchronized, so concurrent callers on one client run at most one authenticate at a time;
     * returns 0 once an openid is held, and otherwise authenticate's status.
     */
    @Override
    public synchronized int currentId() {
        if (this.settings.getOpenId() == null) {
            return authenticate();
        }
        return 0;
    }

    @Override
    protected String errorMessage(int status) {
        return "User auth failure.";
    }

    /**
     * Returns 0 after storing an openid, 40001 when the server gives none, and 500 on any
     * exception. It is called only from currentId while no openid is held, so the common
     * parameters carry no openid.
     */
    private int authenticate() {
        try {
            String authPath = "/user/auth";
            Map<String, String> fields = new HashMap();
            String token = this.settings.getToken();
            if (token != null) {
                fields.put("third_key", token);
            }
            String uid = this.settings.getUnionId();
            if (uid != null) {
                fields.put("name", uid);
            }
            Gender ttype = this.settings.getTokenType();
            if (ttype != null) {
                fields.put("gender", String.valueOf(ttype.getCode()));
            }
            UserInfo user = this.settings.getUser();
            if (user != null) {
                JSONObject profileJson = user.getProfile();
                if (profileJson == null) {
                    profileJson = new JSONObject();
                }
                String avatar = this.settings.getAvatarUrl();
                if (avatar != null) {
                    profileJson.put("user_address", avatar);
                }
                String nick = this.settings.getNickname();
                if (nick != null) {
                    profileJson.put("user_email", nick);
                }
                String phone = this.settings.getPhone();
                if (phone != null) {
                    profileJson.put("user_phone", phone);
                }
                fields.put("info", profileJson.toString());
            }
            // The signature covers the form fields and the query parameters together, but only the
            // query carries it; values are signed raw, before URL encoding.
            Map<String, String> urlParams = buildCommonParams();
            Map<String, String> signParams = new HashMap(fields.size() + urlParams.size());
            signParams.putAll(fields);
            signParams.putAll(urlParams);
            urlParams.put("signature", sign(authPath, signParams));
            ArrayList<Object> fieldParts = new ArrayList();
            for (String key : fields.keySet()) {
                // URLEncoder writes spaces as +, so they are swapped for %20: "a b" becomes "a+b"
                // and then "a%20b". A literal plus is already encoded as %2B, so it is left
                // untouched.
                fieldParts.add(new StringBuilder(String.valueOf(key)).append("=").append(URLEncoder.encode((String) fields.get(key), "UTF-8").replace("+", "%20")));
            }
            // The parser stores the openid on status 0 and clears it on any other status or on bad
            // JSON; the check below reads whatever the parser left.
            RequestExecutor.postSync(ServerOrigin.apply("https://api.sticker-service.example/private/v2" + authPath), urlParams, TextUtils.join("&", fieldParts).getBytes(), new ResponseParser<Void>() {
                @Override
                public Void parse(InputStream stream) {
                    String json = IoUtils.readAll(stream);
                    try {
                        JSONObject o = new JSONObject(json);
                        if (o.getInt("status") == 0) {
                            settings.setOpenId(o.getJSONObject("data").getString("openid"));
                            return null;
                        }
                        Log.w("StickerSdk", "API returned " + o.getInt("status") + ' ' + o.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    settings.setOpenId(null);
                    return null;
                }
            });
            if (this.settings.getOpenId() == null) {
                return 40001;
            }
            EventUploader.instance.uploadNow(new EventUploader.UploadParams(this.settings.getAppId(), this.settings.getAppKey()));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 500;
    }

    /**
     * A fresh map each call, so the timestamp and openid reflect the moment of the call.
     */
    private Map<String, String> buildCommonParams() {
        HashMap<String, String> params = new HashMap();
        addCommonParams(params, this.settings.getAppId(), this.settings.getOpenId());
        return params;
    }
}
