/*
 * Finishes a POST once ApiService has an access token. It signs the parameters as the GET path
 * does, puts them all in the URL's query string, posts the entity text as the body, and parses the
 * response for the ResponseCallback. Token errors and network failures go straight to onError.
 */
package com.ixdetec.sop.api.sdk;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixdetec.sop.utils.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SignedPostRequest implements AccessTokenCallback {

    final ApiService owner;

    /**
     * The caller's map; onAccessToken adds access_token, timestamp and signature to it.
     */
    private final Map params;

    private final String path;

    /**
     * Body text, sent as is; it is not part of the signed text.
     */
    private final String entity;

    private final ResponseCallback callback;

    private final Context context;

    SignedPostRequest(ApiService owner, Map params, String path, String entity, ResponseCallback callback,
            Context context) {
        this.owner = owner;
        this.params = params;
        this.path = path;
        this.entity = entity;
        this.callback = callback;
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onAccessToken(String accessToken) {
        // The callback receives this copy, taken before the additions, so it sees only the
        // caller's own parameters.
        final Map<String, String> preparams = new HashMap<String, String>();
        preparams.putAll(params);
        params.put("access_token", accessToken);
        params.put("timestamp", System.currentTimeMillis() + "");
        // Signed over all parameters, token and timestamp included; the signature is added
        // afterwards, so it covers everything but itself.
        params.put("signature", owner.sign(path, params));
        try {
            String url = new StringBuilder().append(owner.getHost()).append("/")
                    .append(owner.getVersion()).append(path).toString();

            // The whole signed parameter set, signature included, goes into the query string built
            // by UrlUtils.encodeQuery, while entity travels as the body.
            url = new StringBuilder().append(url).append("?").append(UrlUtils.encodeQuery(params)).toString();
            owner.networkManager.post(url, entity, new NetworkManager.ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // Parse errors are reported to callback as errors; bodies of any other
                        // shape reach neither onSuccess nor onError.
                        if (response.startsWith("[") && response.endsWith("]")) {
                            List<Object> objList = JsonUtils.fromJson(response, new TypeToken<List<Object>>() {
                            }.getType());
                            callback.onSuccess(objList, path, preparams);
                        }
                        else if ((response.startsWith("{") && response.endsWith("}"))
                                || (response.startsWith("boolean"))) {
                            Object obj;
                            // A body starting with "boolean" is not JSON by itself, so it is
                            // wrapped as the value of an isSuccess field before it is parsed into
                            // responseClass.
                            if (response.startsWith("boolean")) {
                                obj = JsonUtils.fromJson("{\"isSuccess\":" + response + "}", owner.responseClass);
                            }
                            else {
                                obj = JsonUtils.fromJson(response, owner.responseClass);
                            }
                            callback.onSuccess(obj, path, preparams);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(e);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    callback.onError(throwable);
                }
            });

        }
        catch (Exception e) {
            // Failures while building the URL or starting the post also reach onError.
            e.printStackTrace();
            callback.onError(e);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        callback.onError(throwable);
    }

}
