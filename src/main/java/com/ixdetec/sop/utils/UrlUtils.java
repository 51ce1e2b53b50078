package com.ixdetec.sop.utils;

import com.ixdetec.sop.util.StringUtils2;

import java.util.Map;

/**
 * Query strings of the signed service client; the same rules as StringUtils2.
 */
public class UrlUtils {

    /**
     * The text the signature covers: pairs sorted by key, values as they are.
     */
    public static String buildQuery(Map<String, String> params, boolean forSignature) {
        return StringUtils2.toQueryString(params, forSignature);
    }

    /**
     * The query of a request URL, values URL-encoded.
     */
    public static String encodeQuery(Map<String, String> params) {
        return StringUtils2.toQueryString(params);
    }
}
