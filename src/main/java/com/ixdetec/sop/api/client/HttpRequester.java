/*
 * Runs each HTTP call on a three-thread pool. execute hands the method, URL, content type and body
 * to perform, then posts either the decoded text or the caught exception to the listener through a
 * main-looper Handler. send and sendBody differ only in the content type and how they produce the
 * body, and a null body means no request body is written.
 */
package com.ixdetec.sop.api.client;

import android.os.Handler;
import android.os.Looper;

import com.ixdetec.sop.util.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the API client's HTTP requests on a small thread pool and reports the answer on the main
 * thread. A status other than 200 is a failure.
 */
public class HttpRequester {

    public interface Listener {

        void onSuccess(String data);

        void onFailure(Throwable e);
    }

    /**
     * Timeouts are in milliseconds: 15 s to connect and 20 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the parameters as a form.
     */
    public void send(String url, Map<String, String> params, Listener listener) {
        execute("POST", url, "application/x-www-form-urlencoded;charset=UTF-8",
                StringUtils2.toQueryString(params), listener);
    }

    /**
     * Posts the payload as a JSON body; the parameters are expected in the URL already.
     */
    public void sendBody(String url, String payload, Listener listener) {
        // A null payload becomes empty, so the POST still carries a body of zero length.
        execute("POST", url, "application/json;charset=UTF-8", payload == null ? "" : payload, listener);
    }

    protected void execute(final String method, final String url, final String contentType,
                           final String body, final Listener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // perform blocks until the whole answer is read, which is why it runs on a
                    // pool thread rather than the caller's.
                    final String data = perform(method, url, contentType, body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(data);
                        }
                    });
                } catch (final Exception e) {
                    // Any Exception from perform, including runtime ones, is reported through
                    // onFailure on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    public static String perform(String method, String url, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // The length is the UTF-8 byte count, not the character count; "é" is one
                // character but two bytes.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // Only 200 counts as success, so 201 or 204 also become an IOException naming the
            // status and URL.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // Bytes are collected whole and decoded once at the end, so a multi-byte character
                // split across two 4096-byte reads still decodes correctly.
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs after the streams close, whether the call succeeded or threw.
            connection.disconnect();
        }
    }
}
