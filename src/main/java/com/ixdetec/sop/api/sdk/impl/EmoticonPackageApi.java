/*
 * Asks for a package through the inherited request with the flag argument set to true. The outcome
 * becomes an ApiResponseObject: SUCCESS with the package, or ERROR with text naming the path when
 * the parsed answer is not an EmoticonPackage.
 */
package com.ixdetec.sop.api.sdk.impl;

import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.ResponseStatus;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ApiCallback;
import com.ixdetec.sop.api.sdk.ApiService;
import com.ixdetec.sop.api.sdk.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Package lookups of the signed service client ("/package/{guid}" with its emojis).
 */
public class EmoticonPackageApi extends ApiService<EmoticonPackage> {

    /**
     * appId and appSecret are the ones the service was registered with; userId goes along as
     * app_uid when set.
     */
    public void getPackageEmojis(String guid, String appId, String appSecret, String userId,
                                 final ApiCallback<EmoticonPackage> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty userId sends no app_uid parameter.
        if (userId != null && userId.length() > 0) {
            params.put("app_uid", userId);
        }
        // The guid is appended unencoded, so it must already be usable as a path segment.
        request("/package/" + guid, params, true, new ResponseCallback<EmoticonPackage>() {
            @Override
            public void onSuccess(Object response, String path, Map<String, String> params) {
                // instanceof also rejects null, so an answer that parses to nothing takes the
                // ERROR branch.
                if (response instanceof EmoticonPackage) {
                    callback.onResponse(new ApiResponseObject<EmoticonPackage>(ResponseStatus.SUCCESS, null,
                            (EmoticonPackage) response));
                } else {
                    callback.onResponse(new ApiResponseObject<EmoticonPackage>(ResponseStatus.ERROR,
                            "no package " + path));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors reach the caller unchanged, without an ApiResponseObject.
                callback.onError(throwable);
            }
        });
    }
}
