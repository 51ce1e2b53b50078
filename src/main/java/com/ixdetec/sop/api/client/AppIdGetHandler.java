/*
 * Sends a request with a body once an access token and app id arrive. It adds device, SDK, token,
 * time and region parameters to the caller's map, signs them through the client, and sends them as
 * a query string beside the payload. Each parsed reply goes to the callback, except a first
 * TOKEN_INVALID reply. That reply drops the cached token and resends the caller's original
 * parameters through requestWithBody, tagged so that they are not retried again.
 */
package com.ixdetec.sop.api.client;

import com.ixdetec.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.sop.api.client.json.parser.ResponseParser;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ResponseCode;
import com.ixdetec.sop.utils.StringTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

class AppIdGetHandler implements ThirdPartyTokenCallback{

    /**
     * Caller's parameter map; onTokenReceived adds entries to it in place, so after a call the
     * caller's own map holds the signed parameters.
     */
    Map params;
    String path;
    String payload;
    ResponseCallback callback;
    ApiClient outer;
    // marks a parameter map that is already being sent a second time after a rejected token
    private static final Object RETRIED = new Object();

    AppIdGetHandler(ApiClient outer,Map params, String path, String payload, ResponseCallback callback){
        this.outer = outer;
        this.params = params;
        this.path = path;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void onTokenReceived(String token,String appId) {
        // Removing the marker before anything else keeps it out of the copy below, the signature
        // and the query string. Only a map built for a retry in this class carries it.
        boolean retried = this.params.remove(RETRIED) != null;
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
        // Signing comes last so the signature covers every entry added above; sign runs before the
        // put, so the signature key is not part of the signed map.
        this.params.put("signature",outer.sign(path,this.params));
        try {
            // Path is appended with no separator of its own; for example base "api", prefix "v2"
            // and path "/emoji" give "api/v2/emoji".
            String url = outer.getBaseUrl()+""+"/"+ outer.getPathPrefix() + path;
            outer.httpRequester.sendBody(url + "?" + StringTool.toQueryString(this.params), payload, new HttpRequester.Listener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        ApiResponse info = ResponseParser.parse(data);
                        // A reply that parses to null, or to a response with no code, is reported
                        // as a failure and never reaches onResponse.
                        if(info!=null&&info.getCode()!=null) {
                            // The listener captures both the retried flag and the copy from the
                            // moment this request was sent, so the decision does not depend on
                            // later calls.
                            if (!retried && info.getCode().intValue() == ResponseCode.TOKEN_INVALID.intValue()) {
                                // token rejected: drop it and retry with the original parameters
                                outer.tokenManager.invalidateToken();
                                // Only the first TOKEN_INVALID reply starts another request; a
                                // repeated one is passed on to the callback.
                                params.put(RETRIED, Boolean.TRUE);
                                outer.requestWithBody(path, payload, params, callback);
                            } else {
                                callback.onResponse(info);
                            }
                        }else{
                            callback.onFailure(new Exception("response is empty"));
                        }
                    } catch (JSONException e) {
                        callback.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    callback.onFailure(e);
                }
            });
        } catch (Exception e) {
            // Any exception from building the URL or query string, or thrown by sendBody itself,
            // is printed and reported to the callback with no retry.
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Token fetch failed: no request is sent and the error goes straight to the callback.
        callback.onFailure(e);
    }
}
