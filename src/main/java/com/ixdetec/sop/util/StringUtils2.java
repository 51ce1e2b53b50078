package com.ixdetec.sop.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * String helpers of the request client: emptiness and query strings.
 */
public class StringUtils2 {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Query string with URL-encoded values, for the request URL.
     */
    public static String toQueryString(Map<String, String> params) {
        return toQueryString(params, false);
    }

    /**
     * Pairs sorted by key and joined with "&". With forSignature the values stay as they are,
     * which is the text the signature covers; otherwise they are URL-encoded.
     */
    public static String toQueryString(Map<String, String> params, boolean forSignature) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (value == null) {
                value = "";
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(forSignature ? value : encode(value));
        }
        return sb.toString();
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
