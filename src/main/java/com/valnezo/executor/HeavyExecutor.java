/*
 * Runs submitted tasks on one fixed-size pool of background-priority threads fed by an unbounded
 * queue; idle threads, core ones included, exit after 60 seconds.
 */
package com.valnezo.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HeavyExecutor extends ThreadPoolExecutor {

    private static final HeavyExecutor INSTANCE = new HeavyExecutor();

    private HeavyExecutor() {
        super(maxPoolSize(), maxPoolSize(),
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory());
        allowCoreThreadTimeOut(true);
    }

    private static int maxPoolSize() {
        int ret = Runtime.getRuntime().availableProcessors();
        ret -= 1;
        // Two fewer than the processor count, but at least 1: 8 processors give 6, while 2 or 3
        // give 1.
        return (ret > 1) ? (ret - 1) : 1;
    }

    public static void runTask(Runnable runnable) {
        INSTANCE.execute(runnable);
    }
}
