package com.ixdetec.sop.api.net;

import java.util.Map;

/**
 * One open-API request: the URL, the query parameters, the body and the callback of its answer.
 */
public class ApiRequest {

    protected String url;
    protected Map<String, String> params;
    protected byte[] body;
    protected HttpExecutor.Callback callback;

    public ApiRequest(String url, Map<String, String> params, byte[] body, HttpExecutor.Callback callback) {
        this.url = url;
        this.params = params;
        this.body = body;
        this.callback = callback;
    }

    public ApiRequest(ApiRequest request) {
        this(request.url, request.params, request.body, request.callback);
    }
}
