/*
 * Sends a request with a body once an access token arrives, taking the app id from SdkConfig
 * rather than from the token callback. Timestamp, device, OS, app id and SDK entries are added to
 * the caller's map and copied. Token, region and signature follow, and everything goes out as a
 * query string beside the payload. A first TOKEN_INVALID reply drops the cached token and resends
 * the copy through requestWithBody with a marker entry that blocks a further retry. Other replies
 * and errors go to the callback.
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

class TokenGetHandler implements TokenCallback{
    Map params;
    String path;
    String payload;
    ResponseCallback callback;
    ApiClient outer;
    // marks a parameter map that is already being sent a second time after a rejected token
    private static final Object RETRIED = new Object();

    TokenGetHandler(ApiClient outer,Map params, String path, String payload, ResponseCallback callback){
        this.outer = outer;
        this.params = params;
        this.path = path;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void onTokenReceived(String token) {
        // Removing the marker first keeps it out of the copy, the signature and the query string;
        // only a map built for a retry in this class carries it.
        boolean retried = this.params.remove(RETRIED) != null;
        Map params = new HashMap();
        // This first timestamp goes into the retry copy; it is rewritten below just before
        // signing, so the signed value is the later reading.
        this.params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        this.params.put("device_no", SdkConfig.getDeviceNo());
        this.params.put("os", SdkConfig.getOs());
        this.params.put("app_id", SdkConfig.getAppId());
        this.params.put("sdk_version", "1.7.9");
        if(!StringTool.isEmpty(SdkConfig.getProvider())){
            this.params.put("provider", SdkConfig.getProvider());
        }
        if(!StringTool.isEmpty(SdkConfig.getAppUid())){
            this.params.put("app_uid", SdkConfig.getAppUid());
        }
        // copy of the parameters without token and signature, used again when the request is retried
        params.putAll(this.params);
        // Added after the copy was taken, so the retry copy holds no token, region or signature.
        this.params.put("access_token",token);
        this.params.put("timestamp",System.currentTimeMillis()+"");
        this.params.put("region",outer.getRegion());
        // Signing comes last so the signature covers every entry above, excluding the signature
        // key itself.
        this.params.put("signature",outer.sign(path,this.params));
        try {
            String url = outer.getBaseUrl()+""+"/"+ outer.getPathPrefix() + path;
            // Path is appended without a separator; base "api", prefix "v2" and path "/emoji" give
            // "api/v2/emoji".
            outer.httpRequester.sendBody(url + "?" + StringTool.toQueryString(this.params), payload, new HttpRequester.Listener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        ApiResponse info = ResponseParser.parse(data);
                        // A null parse result or a missing code counts as an empty response and is
                        // reported as a failure.
                        if(info!=null&&info.getCode()!=null) {
                            if (!retried && info.getCode().intValue() == ResponseCode.TOKEN_INVALID.intValue()) {
                                // token rejected: drop it and retry with the saved parameters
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
            // Exceptions from building the URL or query string, or from sendBody, are printed and
            // reported with no retry.
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Token fetch failed: no request is sent and the error goes to the callback.
        callback.onFailure(e);
    }
}
