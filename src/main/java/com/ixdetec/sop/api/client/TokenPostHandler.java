/*
 * Sends a signed request once an access token arrives, passing the parameters as a map to the HTTP
 * requester's send method. The caller's map is copied before anything is added. It then gets a
 * timestamp, device, OS, the app id from SdkConfig, SDK version, optional provider and app uid,
 * the token, region and signature. A first TOKEN_INVALID reply drops the cached token and reissues
 * the request through request, with the copy tagged by a marker entry. A second TOKEN_INVALID is
 * then delivered as an ordinary response.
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

class TokenPostHandler implements TokenCallback{

    Map params;
    String path;
    ResponseCallback callback;
    ApiClient outer;
    // marks a parameter map that is already being sent a second time after a rejected token
    private static final Object RETRIED = new Object();

    TokenPostHandler(ApiClient outer,Map params, String path, ResponseCallback callback){
        this.outer = outer;
        this.params = params;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onTokenReceived(String token) {
        // Removing the marker before copying keeps it out of the copy, the signature and the sent
        // parameters.
        boolean retried = this.params.remove(RETRIED) != null;
        // copy of the caller's parameters, used again when the request is retried
        Map params = new HashMap();
        params.putAll(this.params);
        // Timestamp is written here and again after access_token; the second write replaces the
        // first, so the signed and sent value is the later one.
        this.params.put("timestamp",String.valueOf(System.currentTimeMillis()));
        this.params.put("device_no",SdkConfig.getDeviceNo());
        this.params.put("os", SdkConfig.getOs());
        this.params.put("app_id", SdkConfig.getAppId());
        this.params.put("sdk_version", "1.7.9");
        if(!StringTool.isEmpty(SdkConfig.getProvider())){
            this.params.put("provider", SdkConfig.getProvider());
        }
        if(!StringTool.isEmpty(SdkConfig.getAppUid())){
            this.params.put("app_uid", SdkConfig.getAppUid());
        }
        this.params.put("access_token",token);
        this.params.put("timestamp",System.currentTimeMillis()+"");
        this.params.put("region",outer.getRegion());
        // Signing comes last so the signature covers every other entry; the signature key is not
        // in the map when sign runs.
        this.params.put("signature",outer.sign(path,this.params));
        try {
            // Path is appended without a separator; base "api", prefix "v2" and path "/emoji" give
            // "api/v2/emoji".
            String url = outer.getBaseUrl()+""+"/"+ outer.getPathPrefix() + path;
            outer.httpRequester.send(url, this.params, new HttpRequester.Listener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        ApiResponse info = ResponseParser.parse(data);
                        // A null parse result or a missing code is reported as an empty response
                        // rather than passed to onResponse.
                        if(info!=null&&info.getCode()!=null) {
                            if (!retried && info.getCode().intValue() == ResponseCode.TOKEN_INVALID.intValue()) {
                                // token rejected: drop it and retry with the original parameters
                                outer.tokenManager.invalidateToken();
                                // Only the first TOKEN_INVALID reply starts another request; a
                                // repeated one is passed on to the callback.
                                params.put(RETRIED, Boolean.TRUE);
                                outer.request(path, params, callback);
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
            // Exceptions from building the URL or thrown by send are printed and reported with no
            // retry.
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
