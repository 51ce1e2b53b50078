/*
 * Makes pool threads that drop to background priority before running their task, and that print
 * any Exception the task throws instead of letting it propagate.
 */
package com.valnezo.task;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {

    public Thread newThread(final Runnable r) {
        return new Thread(new Runnable() {
            final Runnable task = r;

            public void run() {
                try {
                    // This runs inside the new thread because the call changes the calling
                    // thread's priority; a failure is ignored so the task still runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable e) {
                }
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
