/*
 * Runs HTTP form and body requests on a pool of three threads and hands each result back through
 * an Android Handler, so callbacks run on that handler's thread rather than a pool thread.
 * requestForm and requestBody wrap the call in a Runnable from buildTask. The task performs the
 * call via HttpUtils and packs the response string or a throwable, plus the callback, into a
 * Message. handleMessage unpacks that Message and calls onSuccess or onError. A single shared
 * instance is created lazily by getInstance.
 */
package com.ixdetec.sop.api.request;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor {
    private final int cpuCount = Runtime.getRuntime().availableProcessors();
    private final int corePoolSize = 3;
    private final int maxPoolSize = 3;
    private final int keepAliveSeconds = 1;
    @SuppressLint("NewApi")
    private final BlockingDeque<Runnable> taskQueue = new LinkedBlockingDeque <Runnable>(128);

    private ThreadPoolExecutor executor;

    private final int WHAT_SUCCESS = 100;
    private final int WHAT_ERROR = 101;
    private final String stringKey = "response_string";
    private final String callbackKey = "response_callback";
    private final String throwableKey = "response_throwable";

    private static RequestExecutor instance = null;

    private RequestExecutor() {
        // Core and maximum size are both three, so the pool never grows past three threads and
        // further work waits in taskQueue.
        this.executor = new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, taskQueue);

    }

    /**
     * The first call constructs the instance and with it the handler, which binds to the Looper of
     * that calling thread and throws if that thread has none.
     */
    public static RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }

        return instance;
    }

    public void requestForm(String url, Map<String, String> param, ResponseCallback callback) {
        Runnable task = buildTask(url, param, true, callback);
        this.executor.execute(task);
    }

    public void requestBody(String url, String body, ResponseCallback callback) {
        Runnable task = this.buildTask(url, body, false, callback);
        this.executor.execute(task);
    }

    // Runs the HTTP call on the pool and posts the result back through the handler
    private Runnable buildTask(String url, Object payload, boolean isForm, ResponseCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                // Obtaining the message with the handler sets it as the target, so sendToTarget
                // below delivers it to handleMessage.
                Message msg = Message.obtain(handler);
                Bundle bundle = new Bundle();
                try {
                    String responseString = null;
                    if (isForm) {
                        responseString = HttpUtils.sendForm(url, (Map<String, String>) payload);
                    } else {
                        responseString = HttpUtils.sendBody(url, (String) payload);
                    }
                    // A null response without an exception is turned into an error carrying
                    // "HttpRequest error".
                    if ((responseString != null)) {
                        msg.what = WHAT_SUCCESS;
                        bundle.putString(stringKey, responseString);
                    } else {
                        msg.what = WHAT_ERROR;
                        bundle.putSerializable(throwableKey, new Exception("HttpRequest error"));
                    }
                } catch (Exception e) {
                    msg.what = WHAT_ERROR;
                    bundle.putSerializable(throwableKey, e);
                }

                // The callback travels inside the Bundle, which is why ResponseCallback extends
                // Serializable.
                bundle.putSerializable(callbackKey, callback);
                msg.setData(bundle);
                msg.sendToTarget();
                return;
            }
        };
    }

    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
		@Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            if(bundle == null) {
                return;
            }

            ResponseCallback callback = (ResponseCallback) bundle.getSerializable(callbackKey);
            switch (msg.what) {
                case WHAT_SUCCESS:
                    // The "" default only applies if the key is absent; success messages built by
                    // the task always carry the string.
                    callback.onSuccess(bundle.getString(stringKey, ""));
                    break;

                case WHAT_ERROR:
                	Throwable throwable = (Throwable) bundle.getSerializable(throwableKey);
                	// Error messages from the task always carry a throwable, so this check only
                	// skips a message that lacks one.
                	if (throwable != null) {
                		callback.onError(throwable);
					}
                  break;

                default:
                    break;
            }
        }
    };

    /**
     * onSuccess receives the raw response text and onError any failure, both called from
     * handleMessage.
     */
    public interface ResponseCallback extends Serializable {
        void onSuccess(String response);

        void onError(Throwable err);
    }

}
