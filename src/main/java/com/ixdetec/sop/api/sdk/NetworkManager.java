/*
 * Keeps one lazily created instance whose pool of three threads performs each call through
 * HttpRequester with a JSON content type. The worker packs the answer text or the thrown
 * exception, together with the caller's ResponseHandler, into a Bundle. It then sends that Bundle
 * as a Message to the ResponseMessageHandler built with this manager, which passes the results on.
 */
package com.ixdetec.sop.api.sdk;

import android.os.Bundle;
import android.os.Message;

import com.ixdetec.sop.api.client.HttpRequester;
import com.ixdetec.sop.utils.UrlUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the signed service client's HTTP calls on a worker pool; ResponseMessageHandler delivers
 * the answers on the thread that created the manager.
 */
final class NetworkManager {

    /**
     * Serializable because the handler travels inside the message's Bundle through
     * putSerializable.
     */
    interface ResponseHandler extends Serializable {

        void onSuccess(String response);

        void onFailure(Throwable throwable);
    }

    /**
     * Built on the first getInstance call; the synchronized method keeps two threads from each
     * creating a separate pool.
     */
    private static NetworkManager instance;

    /**
     * At most three requests run at once; further ones wait in the pool's unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final ResponseMessageHandler handler = new ResponseMessageHandler(this);

    static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * GET with the parameters URL-encoded in the query.
     */
    void get(String url, Map<String, String> params, ResponseHandler responseHandler) {
        String query = UrlUtils.encodeQuery(params);
        // A null or empty map gives an empty query, so the URL is used without a trailing '?'; for
        // example, {a=1} turns "/x" into "/x?a=1".
        execute("GET", query.length() == 0 ? url : url + "?" + query, null, responseHandler);
    }

    /**
     * POST of a JSON body.
     */
    void post(String url, String entity, ResponseHandler responseHandler) {
        // A null entity is sent as an empty body.
        execute("POST", url, entity == null ? "" : entity, responseHandler);
    }

    private void execute(final String method, final String url, final String body,
                         final ResponseHandler responseHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The message is bound to handler, so sendToTarget delivers it there.
                Message msg = Message.obtain(handler);
                Bundle data = new Bundle();
                try {
                    String response = HttpRequester.perform(method, url, "application/json;charset=UTF-8", body);
                    // 0x0064 marks success, with the text stored under response_string; 0x0065
                    // marks failure, with the exception stored under response_throwable.
                    msg.what = 0x0064;
                    data.putString("response_string", response);
                } catch (Exception e) {
                    msg.what = 0x0065;
                    data.putSerializable("response_throwable", e);
                }
                // The handler is stored in both branches so that the receiver knows whom to call.
                data.putSerializable("response_callback", responseHandler);
                msg.setData(data);
                msg.sendToTarget();
            }
        });
    }
}
