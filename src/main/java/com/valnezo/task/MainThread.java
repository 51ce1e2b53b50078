package com.valnezo.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * The shared handlers: handler, uiHandler and delayedHandler post to the main thread,
 * backgroundHandler to one background thread.
 */
public final class MainThread {

    private static final HandlerThread backgroundThread = new HandlerThread("valnezo_background_thread", Process.THREAD_PRIORITY_BACKGROUND);

    static {
        backgroundThread.start();
    }

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static final Handler uiHandler = handler;

    public static final Handler delayedHandler = handler;

    public static final Handler backgroundHandler = new Handler(backgroundThread.getLooper());
}
