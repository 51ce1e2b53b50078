/*
 * Singleton transport that adapts HttpRequester to HttpCallback. requestWithParams builds a GET
 * URL and requestWithBody posts JSON. Both wrap the callback in a CallbackListener, so answers
 * arrive on the main thread through the inherited executor.
 */
package com.ixdetec.sop.api.client;

import com.ixdetec.sop.util.StringUtils2;

import java.util.Map;

/**
 * The API client's transport: parameter requests go out as GET with the parameters in the query,
 * body requests as POST with a JSON body.
 */
public class HttpClient extends HttpRequester {

    public interface HttpCallback {

        void onResponse(String responseData);

        void onError(Throwable e);
    }

    private static HttpClient instance;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void requestWithParams(String url, Map<String, String> params, HttpCallback callback) {
        String query = StringUtils2.toQueryString(params);
        // Joins with "&" when the URL already has a query, else with "?"; an empty query leaves
        // the URL unchanged. For example, "/keyword?v=2" plus "a=1" gives "/keyword?v=2&a=1".
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        // A null content type and body make perform skip the output stream, so no request body is
        // sent.
        execute("GET", fullUrl, null, null, new CallbackListener(callback));
    }

    public void requestWithBody(String url, String json, HttpCallback callback) {
        sendBody(url, json, new CallbackListener(callback));
    }

    private static final class CallbackListener implements Listener {
        private final HttpCallback callback;

        CallbackListener(HttpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String data) {
            callback.onResponse(data);
        }

        @Override
        public void onFailure(Throwable e) {
            callback.onError(e);
        }
    }
}
