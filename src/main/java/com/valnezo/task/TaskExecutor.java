/*
 * Runs Heavy-type work on one shared fixed-size pool with an unbounded queue, using threads from
 * PriorityThreadFactory.
 */
package com.valnezo.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends ThreadPoolExecutor {
    private static int poolSize() {
        // Leaves processors free: 8 processors give v = 7 and a pool of 6, while 2 or 3 processors
        // give 1.
        int v = Runtime.getRuntime().availableProcessors() - 1;
        return v > 1 ? v - 1 : 1;
    }

    private static final TaskExecutor instance = new TaskExecutor();

    private TaskExecutor() {
        super(poolSize(), poolSize(), 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory());
        // Lets idle core threads end after 60 seconds, so an unused pool holds no threads.
        allowCoreThreadTimeOut(true);
    }

    public static void runTask(Runnable r) {
        instance.execute(r);
    }
}
