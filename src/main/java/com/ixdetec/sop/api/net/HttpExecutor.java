/*
 * Runs API requests as HTTP POST calls on a shared thread pool: execute wraps each request in a
 * PostTask, whose run method (inherited from HttpTask) performs the call and reports through a
 * Callback.
 */
package com.ixdetec.sop.api.net;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpExecutor {

    public interface Callback {
        void onSuccess(String response);

        void onFailure();
    }

    /**
     * A cached pool starts new threads on demand and reuses idle ones, so a request is not queued
     * behind one that is still running.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(ApiRequest request) {
        executor.execute(new PostTask(request));
    }

    static final class PostTask extends HttpTask {

        public PostTask(ApiRequest request) {
            super(request);
        }

        @Override
        protected final void prepareConnection(HttpURLConnection connection) throws ProtocolException {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        }
    }
}
