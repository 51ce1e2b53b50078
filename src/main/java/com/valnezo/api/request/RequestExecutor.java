/*
 * Runs HTTP requests as RequestTask instances on one shared thread pool, or synchronously on the
 * caller's thread. The create methods build anonymous RequestTask subclasses whose configure sets
 * the request headers and, for POST, writes the body before RequestTask.run reads the response
 * code. Asynchronous calls report through the callback; the sync variants pass a null callback, so
 * their result is parsed and then dropped, and failures are only printed.
 */
package com.valnezo.api.request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handle generic request operations
 */
public final class RequestExecutor extends ThreadPoolExecutor {

    private static final RequestExecutor INSTANCE = new RequestExecutor();

    private RequestExecutor() {
        // Because the queue has no capacity limit, tasks wait in it once both core threads are
        // busy, and threads beyond the core two are not started.
        super(2, 6, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private static <C> RequestTask<C> createGetTask(final String url, final Map<String, String> params,
                                                    final RequestTask.Callback<C> callback, final ResponseParser<C> parser) {
        return new RequestTask<C>(url, params, callback, parser) {
            @Override
            protected final void configure(HttpURLConnection conn) {
                // No request method is set, so HttpURLConnection's default GET is used.
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            }
        };
    }

    public static <C> void get(String url, Map<String, String> params,
                               RequestTask.Callback<C> callback, ResponseParser<C> parser) {
        INSTANCE.execute(createGetTask(url, params, callback, parser));
    }

    public static <C> void getSync(String url, Map<String, String> params, ResponseParser<C> parser) {
        createGetTask(url, params, null, parser).run();
    }

    private static <C> RequestTask<C> createPostTask(final String url, final Map<String, String> params,
                                                     final byte[] body, final String contentType,
                                                     final RequestTask.Callback<C> callback, final ResponseParser<C> parser) {
        return new RequestTask<C>(url, params, callback, parser) {
            @Override
            protected final void configure(HttpURLConnection conn) throws IOException {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", contentType);
                if (body != null) {
                    // Headers are set before getOutputStream, which opens the connection; writing
                    // here means the body is sent before run asks for the response code.
                    conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                    OutputStream os = conn.getOutputStream();
                    try {
                        os.write(body);
                    } finally {
                        os.close();
                    }
                }
            }
        };
    }

    public static <C> void post(String url, Map<String, String> params, byte[] body,
                                RequestTask.Callback<C> callback, ResponseParser<C> parser) {
        INSTANCE.execute(createPostTask(url, params, body, "application/json;charset=UTF-8", callback, parser));
    }

    public static <C> void postSync(String url, Map<String, String> params, byte[] body, ResponseParser<C> parser) {
        // Unlike post, this synchronous variant sends a form-urlencoded content type.
        createPostTask(url, params, body, "application/x-www-form-urlencoded;charset=UTF-8", null, parser).run();
    }
}
