/*
 * Finishes a GET once ApiService has an access token. It adds the token, a timestamp and a
 * signature to the parameters, sends them to host/version/path through the network manager, and
 * parses the body for the ResponseCallback. Token errors and network failures go straight to the
 * callback's onError.
 */
package com.ixdetec.sop.api.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SignedGetRequest implements AccessTokenCallback {

    final ApiService owner;

    /**
     * The caller's map; onAccessToken adds three entries to it.
     */
    private final Map params;

    private final String path;

    private final ResponseCallback callback;

    SignedGetRequest(ApiService owner, Map params, String path,
            ResponseCallback callback) {
        this.owner = owner;
        this.params = params;
        this.path = path;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onAccessToken(String accessToken) {
        // preparams is copied before the additions, so the callback sees only the caller's own
        // parameters: {id=7} stays {id=7} while params gains access_token, timestamp and
        // signature.
        final Map<String, String> preparams = new HashMap<String, String>();
        preparams.putAll(params);
        params.put("access_token", accessToken);
        params.put("timestamp", System.currentTimeMillis() + "");
        // The signature covers every parameter, token and timestamp included, and is added last so
        // it does not sign itself.
        params.put("signature", owner.sign(path, params));
        try {
            // Host H, version v1 and path /items give the URL H/v1/items; params are handed to the
            // network manager's get separately.
            String url = new StringBuilder().append(owner.getHost()).append("/")
                    .append(owner.getVersion()).append(path).toString();

            owner.networkManager.get(url, params, new NetworkManager.ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A body in square brackets becomes a generic list; one in braces or
                        // starting with "boolean" is parsed into responseClass. A parse error
                        // reaches onError; any other body reaches neither onSuccess nor onError.
                        if (response.startsWith("[") && response.endsWith("]")) {
                            List<Object> objList = JsonUtils.fromJson(response, new TypeToken<List<Object>>() {
                            }.getType());
                            callback.onSuccess(objList, path, preparams);

                        }
                        else if ((response.startsWith("{") && response.endsWith("}"))
                                || (response.startsWith("boolean"))) {
                            Object obj = JsonUtils.fromJson(response, owner.responseClass);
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
            // Failures while building the URL or starting the request also reach onError.
            e.printStackTrace();
            callback.onError(e);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        callback.onError(throwable);
    }

}
