/*
 * Sends a signed request once an access token and app id arrive, passing the parameter map to the
 * HTTP requester's send method rather than in a query string. A copy of the caller's map is kept
 * for a retry before device, SDK, token, timestamp, region and signature entries are added. Retry
 * state lives in a shared set of callbacks. The first TOKEN_INVALID reply for a callback adds it,
 * drops the cached token and reissues the request through request; each other outcome removes the
 * callback.
 */
package com.ixdetec.sop.api.client;

import com.ixdetec.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.sop.api.client.json.parser.ResponseParser;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ResponseCode;
import com.ixdetec.sop.utils.StringTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;

class AppIdPostHandler implements ThirdPartyTokenCallback{

    Map params;
    String path;
    ResponseCallback callback;
    ApiClient outer;

    // callbacks whose request has already been retried once after a TOKEN_INVALID reply
    private static final Set<ResponseCallback> RETRIED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ResponseCallback, Boolean>()));

    AppIdPostHandler(ApiClient outer, Map params, String path, ResponseCallback callback){
        this.outer = outer;
        this.params = params;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onTokenReceived(String token,String appId) {
        // copy of the caller's parameters, used again when the request is retried
        Map params = new HashMap();
        params.putAll(this.params);
        this.params.put("device_no",SdkConfig.getDeviceNo());
        this.params.put("os", SdkConfig.getOs());
        this.params.put("sdk_version", "1.7.9");
        if(!StringTool.isEmpty(SdkConfig.getProvider())){
            this.params.put("provider", SdkConfig.getProvider());
        }
        if(!StringTool.isEmpty(SdkConfig.getAppUid())){
            this.params.put("app_uid", SdkConfig.getAppUid());
        }
        this.params.put("access_token",token);
        this.params.put("app_id",appId);
        this.params.put("timestamp",System.currentTimeMillis()+"");
        this.params.put("region",outer.getRegion());
        // Signed after all other entries so the signature covers them; the signature value itself
        // is not in the map when sign runs.
        this.params.put("signature",outer.sign(path,this.params));
        String url = outer.getBaseUrl()+""+"/"+ outer.getPathPrefix() + path;
        // No try block wraps send here, so an exception it throws propagates to whoever delivered
        // the token.
        outer.httpRequester.send(url, this.params, new HttpRequester.Listener() {
            @Override
            public void onSuccess(String data) {
                try {
                    ApiResponse info = ResponseParser.parse(data);
                    if(info!=null&&info.getCode()!=null) {
                        if (info.getCode().intValue() == ResponseCode.TOKEN_INVALID.intValue()
                                && RETRIED.add(callback)) {
                            // token rejected: drop it and retry with the original parameters
                            outer.tokenManager.invalidateToken();
                            // Only one retry is made per callback; a second TOKEN_INVALID reply
                            // is delivered to the callback.
                            outer.request(path, params, callback);
                        } else {
                            // Clearing the entry on every final outcome lets a later request that
                            // uses the same callback retry again.
                            RETRIED.remove(callback);
                            callback.onResponse(info);
                        }
                    }else{
                        RETRIED.remove(callback);
                        callback.onFailure(new Exception("response is empty"));
                    }
                } catch (JSONException e) {
                    RETRIED.remove(callback);
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                RETRIED.remove(callback);
                callback.onFailure(e);
            }
        });
    }

    @Override
    public void onError(Throwable e) {
        // Token fetch failed: the callback's retry entry is cleared and the error is passed on.
        RETRIED.remove(callback);
        callback.onFailure(e);
    }
}
