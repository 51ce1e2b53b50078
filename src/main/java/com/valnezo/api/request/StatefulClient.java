/*
 * Gives each client its own background HandlerThread whose Handler checks getState before every
 * message and passes non-ping messages with that state to handleResult. ping only forces a state
 * check; dispose stops the thread and drops pending messages.
 */
package com.valnezo.api.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An abstract stateful request client
 */
public abstract class StatefulClient {

    /**
     * Message that only triggers a state check without handling a request
     */
    private static final int MSG_PING = 100;
    private static AtomicLong threadCounter = new AtomicLong(0);
    protected Handler handler;
    private HandlerThread thread;

    protected StatefulClient() {
        // The counter makes each thread name distinct across instances.
        thread = new HandlerThread("valnezo-stateful-api-client-" + threadCounter.incrementAndGet(), Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper can return its looper for the handler.
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                try {
                    int state = getState();
                    if (msg.what != MSG_PING) {
                        handleResult(state, msg);
                    }
                } catch (Exception e) {
                    // Exceptions from getState or handleResult are printed and swallowed so the
                    // looper keeps handling later messages.
                    e.printStackTrace();
                }
            }
        };
    }

    public void dispose() {
        thread.quit();
        handler.removeCallbacksAndMessages(null);
    }

    protected abstract void handleResult(int state, Message message);

    protected abstract int getState();

    protected abstract String getErrorMessage(int state);

    public final void ping() {
        handler.sendEmptyMessage(MSG_PING);
    }
}
