/*
 * Base task that performs one HTTP request from an ApiRequest's url, params, body and callback
 * fields. It appends params as a query string, lets the subclass set the method and headers, sends
 * the body, and reads the reply. Only HTTP 200 leads to onSuccess; any other code or an
 * IOException leads to onFailure, and nothing is reported when callback is null.
 */
package com.ixdetec.sop.api.net;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * HttpTask 基类
 */
public abstract class HttpTask extends ApiRequest implements Runnable {

    public HttpTask(ApiRequest request) {
        super(request);
    }

    @Override
    public void run() {
        try {
            if (params != null) {
                List<String> pairs = new ArrayList<>();
                for (String key : params.keySet()) {
                    // URLEncoder turns spaces into plus signs, so they are rewritten as %20; for
                    // example "a b" becomes "a+b" and then "a%20b", while a literal plus was
                    // already encoded as %2B and is left alone.
                    pairs.add(key + "=" + URLEncoder.encode(params.get(key), "UTF-8").replace("+", "%20"));
                }
                url += "?" + TextUtils.join("&", pairs);
            }
            URL requestUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            try {
                prepareConnection(connection);
                if (body != null) {
                    // Headers must be set before getOutputStream, which opens the connection.
                    connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                    OutputStream outs = connection.getOutputStream();
                    try {
                        outs.write(body);
                    } finally {
                        outs.close();
                    }
                }
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder sb = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    try {
                        String thisLine;
                        // readLine drops line breaks, so a reply of "{" and "}" on two lines is
                        // passed on as "{}".
                        while ((thisLine = reader.readLine()) != null) {
                            sb.append(thisLine);
                        }
                    } finally {
                        reader.close();
                    }
                    if (callback != null) {
                        callback.onSuccess(sb.toString());
                    }
                } else {
                    if (callback != null) {
                        new StringBuilder("Post failed with error code ").append(responseCode);
                        callback.onFailure();
                    }
                }
            } finally {
                // Runs on both the success and failure paths, so the connection is released either
                // way.
                connection.disconnect();
            }
        } catch (IOException er) {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    protected abstract void prepareConnection(HttpURLConnection connection) throws ProtocolException;
}
