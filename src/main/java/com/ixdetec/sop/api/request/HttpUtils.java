/*
 * Sends a POST through HttpRequester and returns the answer text, either as a form of key-sorted,
 * URL-encoded pairs or as a JSON body.
 */
package com.ixdetec.sop.api.request;

import com.ixdetec.sop.api.client.HttpRequester;
import com.ixdetec.sop.utils.TextUtils;

import java.io.IOException;
import java.util.Map;

/**
 * Blocking HTTP calls of the request executor; each returns the answer's text.
 */
class HttpUtils {

    static String sendForm(String url, Map<String, String> params) throws IOException {
        // A null or empty map gives an empty form body, because toQueryString returns "" for both.
        return HttpRequester.perform("POST", url, "application/x-www-form-urlencoded;charset=UTF-8",
                TextUtils.toQueryString(params));
    }

    static String sendBody(String url, String body) throws IOException {
        // A null body is turned into empty text before it reaches HttpRequester.
        return HttpRequester.perform("POST", url, "application/json;charset=UTF-8", body == null ? "" : body);
    }
}
