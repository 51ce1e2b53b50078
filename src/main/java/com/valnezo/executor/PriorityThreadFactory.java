/*
 * Creates pool threads that lower themselves to background priority before running their work, and
 * print rather than propagate any Exception the work throws.
 */
package com.valnezo.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

final class PriorityThreadFactory implements ThreadFactory {

    public final Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            public final void run() {
                try {
                    // A failure to change the priority is ignored and the work still runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable throwable) {
                }

                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
