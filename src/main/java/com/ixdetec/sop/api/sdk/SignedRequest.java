/*
 * Once onAccessToken runs, access_token, timestamp and signature are added to the params map, the
 * URL is built from host, version and path, and a GET goes out through the owner's NetworkManager.
 * The answer may be checked as an envelope. It is then read into the owner's responseClass by
 * JsonUtils and passed with the path and the pre-token parameters to the ResponseCallback. Token,
 * network, envelope and parse failures all go to onError.
 */
package com.ixdetec.sop.api.sdk;

import com.ixdetec.sop.exception.ApiException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs once a token is known: signs the parameters and sends a GET like SignedGetRequest. With
 * docCheck the answer must be an envelope with error code 0; otherwise its message goes to
 * onError.
 */
final class SignedRequest implements AccessTokenCallback {

    final ApiService owner;

    private final Map params;

    private final boolean docCheck;

    private final String path;

    private final ResponseCallback callback;

    SignedRequest(ApiService owner, Map params, boolean docCheck, String path, ResponseCallback callback) {
        this.owner = owner;
        this.params = params;
        this.docCheck = docCheck;
        this.path = path;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onAccessToken(String accessToken) {
        // The copy is taken before the token, timestamp and signature are added, so callbacks get
        // back only the caller's own parameters.
        final Map<String, String> preparams = new HashMap<String, String>();
        preparams.putAll(params);
        // These writes change the map the caller passed in, not a copy.
        params.put("access_token", accessToken);
        params.put("timestamp", System.currentTimeMillis() + "");
        // sign receives the map with access_token and timestamp already added; the signature
        // itself is added only afterwards.
        params.put("signature", owner.sign(path, params));
        // For example, host "h", version "v1" and path "/package/7" give "h/v1/package/7".
        String url = owner.getHost() + "/" + owner.getVersion() + path;
        owner.networkManager.get(url, params, new NetworkManager.ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (docCheck) {
                        JSONObject envelope = new JSONObject(response);
                        // code is preferred, and error_code is read only when code is absent. A
                        // missing or non-numeric value gives -1 and fails the check.
                        int code = envelope.has("code") ? envelope.optInt("code", -1)
                                : envelope.optInt("error_code", -1);
                        if (code != 0) {
                            // Falls back to the text "error code N" when the envelope has no
                            // message.
                            callback.onError(new ApiException(envelope.optString("message", "error code " + code)));
                            return;
                        }
                    }
                    // JsonUtils reads the envelope's data into responseClass unless that class is
                    // Token.
                    callback.onSuccess(JsonUtils.fromJson(response, owner.responseClass), path, preparams);
                } catch (Exception e) {
                    // Malformed JSON, a Gson failure, or an exception thrown by callback.onSuccess
                    // itself all land here.
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    @Override
    public final void onError(Throwable throwable) {
        // A failed token lookup means no request is sent at all.
        callback.onError(throwable);
    }
}
