/*
 * Performs one HTTP request: run appends the parameters to the URL as a query string, opens the
 * connection, lets the subclass's configure set method, headers and body, and on status 200
 * converts the response stream with the parser. The result or a failure goes to the optional
 * callback; Callback stores the parsed value so the no-argument onSuccess from TaskCallback can
 * pass it to onSuccess(C).
 */
package com.valnezo.api.request;

import com.valnezo.executor.TaskCallback;
import com.ixdetec.baseframe.storage.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * An abstract class holding common request operations
 *
 * @param <C> The type the response of the request is converted to
 */
public abstract class RequestTask<C> implements Runnable {

    private final String url;
    private final Map<String, String> params;
    private final ResponseParser<C> parser;
    private final Callback<C> callback;

    RequestTask(String url, Map<String, String> params, Callback<C> callback, ResponseParser<C> parser) {
        this.url = url;
        this.params = params;

        this.callback = callback;

        this.parser = parser;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            String url = this.url;
            if (params != null) {
                FileUtil buffer = new FileUtil();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    buffer.appendParam(param.getKey(), param.getValue());
                }
                // The query is built by FileUtil.appendParam for each entry; with null params the
                // URL is used unchanged.
                url += "?" + buffer.toString();
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            configure(conn);
            int code = conn.getResponseCode();

            // Only 200 counts as success; any other status, including other 2xx codes, is reported
            // as failure 20001 with the code in the message.
            if (code == 200) {

                final C result;
                InputStream in = conn.getInputStream();
                try {
                    result = parser.parse(in);
                } finally {
                    in.close();
                }

                if (callback != null) {
                    callback.callSuccess(result);
                }
            } else {
                if (callback != null) {
                    callback.callFailure(20001, "Request failed with error code " + code);
                }
            }
        } catch (Exception e) {
            // Connection errors, exceptions from configure and parser failures all end here with
            // the same code 20001 as a bad status.
            e.printStackTrace();
            if (callback != null) {
                callback.callFailure(20001, e.getLocalizedMessage());
            }
        } finally {
            // conn stays null if the URL cannot be opened, so disconnect is only called on a
            // connection that exists.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    abstract void configure(HttpURLConnection conn) throws IOException;

    public static abstract class Callback<C> extends TaskCallback {

        protected Callback(ExecType exec) {
            super(exec);
        }

        private C mResponse;

        public void callSuccess(final C response) {
            mResponse = response;
            callSuccess();
        }

        @Override
        protected void onSuccess() {
            onSuccess(mResponse);
        }

        protected abstract void onSuccess(C response);
    }
}
