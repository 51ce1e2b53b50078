/*
 * Holds shared handlers for the main thread and for one background-priority handler thread.
 */
package com.valnezo.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public final class Threads {

    private static final HandlerThread backgroundThread = new HandlerThread("dt_background_thread", Process.THREAD_PRIORITY_BACKGROUND);

    static {
        // Starts the thread before backgroundHandler below asks for its looper, which is null for
        // a thread not yet started.
        backgroundThread.start();
    }

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final Handler backgroundHandler = new Handler(backgroundThread.getLooper());
}
