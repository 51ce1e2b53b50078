/*
 * Both public lookups go through requestPackage, which sets the app credentials on the inherited
 * client, adds app_uid when a user is given and requests "/package/{id}". The answer arrives at a
 * PackageReader. It rejects a non-success code with the message, and otherwise copies code,
 * message and raw body into a TracObjectResponse. It then reads the body's data object through the
 * subclass's read and hands the result to the listener. The credentials stay set on the instance
 * after each call.
 */
package com.ixdetec.sop.api.service.impl;

import com.ixdetec.sop.api.client.ApiClient;
import com.ixdetec.sop.api.client.ResultCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.IracMessageListener;
import com.ixdetec.sop.api.models.ResultCode;
import com.ixdetec.sop.api.models.TracObjectResponse;
import com.ixdetec.sop.api.models.open.modelinfos.Emoji;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package lookups ("/package/{id}") for the given app credentials and app user.
 */
public class PackageService extends ApiClient {

    /**
     * Hands on the package with its emojis; the result is null when the answer holds no package.
     */
    public void getPackageDetail(String packageId, String appId, String appSecret, String userId,
                                 final IracMessageListener<EmoticonPackage> listener) {
        requestPackage(packageId, appId, appSecret, userId, new PackageReader<EmoticonPackage>(listener) {
            @Override
            EmoticonPackage read(JSONObject data) throws JSONException {
                return EmoticonPackage.fromJSON(data);
            }
        });
    }

    /**
     * Hands on the package's first emoji; the result is null when the package is unknown or
     * holds no emoji.
     */
    public void getEmojiPackage(String packageId, String appId, String appSecret, String userId,
                                final IracMessageListener<Emoji> listener) {
        requestPackage(packageId, appId, appSecret, userId, new PackageReader<Emoji>(listener) {
            @Override
            Emoji read(JSONObject data) throws JSONException {
                // A missing "emoticions" array or an empty one gives null data rather than a
                // failure.
                JSONArray emojis = data.optJSONArray("emoticions");
                if (emojis == null || emojis.length() == 0) {
                    return null;
                }
                // Only the first entry is read; for example, a package with three emojis yields
                // the one at index 0.
                return Emoji.fromJSON(emojis.getJSONObject(0));
            }
        });
    }

    private void requestPackage(String packageId, String appId, String appSecret, String userId,
                                ResultCallback callback) {
        // The credentials are stored on this client before the request is built and remain set for
        // later calls.
        setAppId(appId);
        setAppSecret(appSecret);
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty userId leaves app_uid out.
        if (!StringUtils2.isEmpty(userId)) {
            params.put("app_uid", userId);
        }
        request("/package/" + packageId, params, callback);
    }

    /**
     * A raw ResultCallback so it can be handed to request; T is the model that read builds from
     * the data object.
     */
    private abstract static class PackageReader<T> implements ResultCallback {
        private final IracMessageListener<T> listener;

        PackageReader(IracMessageListener<T> listener) {
            this.listener = listener;
        }

        abstract T read(JSONObject data) throws JSONException;

        @Override
        public void onSuccess(ApiResponse response) {
            // Any code other than SUCCESS ends here with only the message, and read is never
            // called.
            if (response.getCode().intValue() != ResultCode.SUCCESS.intValue()) {
                listener.onFailure(response.getMessage());
                return;
            }
            TracObjectResponse<T> result = new TracObjectResponse<T>();
            result.setCode(response.getCode());
            result.setMessage(response.getMessage());
            result.setBody(response.getBody());
            try {
                // The raw body is parsed again here. An absent or JSON-null data field leaves the
                // result's data null yet still reports success.
                JSONObject root = new JSONObject(response.getBody());
                if (!root.isNull("data")) {
                    result.setData(read(root.getJSONObject("data")));
                }
            } catch (JSONException e) {
                // A body that is not JSON, a data field that is not an object, or a read that
                // throws reports failure and skips onSuccess.
                listener.onFailure(e);
                return;
            }
            // Reached only when the code is SUCCESS and parsing did not throw.
            listener.onSuccess(result);
        }

        @Override
        public void onError(Throwable throwable) {
            // Transport and request errors go straight to the listener.
            listener.onFailure(throwable);
        }
    }
}
