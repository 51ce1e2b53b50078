/*
 * Collects key=value pairs in the order they are added, keeps duplicate keys, and joins the pairs
 * with & in toString. A null key or value encodes as empty, so add("q", null) gives "q=".
 */
package com.valnezo.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Builds a query string; keys and values are URL-encoded, spaces as %20.
 */
public class UrlParamBuilder {
    private final ArrayList<String> pairs = new ArrayList<>();

    public UrlParamBuilder add(String key, String value) {
        pairs.add(encode(key) + "=" + encode(value));
        return this;
    }

    private static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as "+", which becomes %20. A literal "+" is already %2B,
            // so the replace leaves it alone.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    public String toString() {
        return TextUtils.join("&", pairs);
    }
}
