package com.ixdetec.bqmmsdk.util;

import com.ixdetec.bqmmsdk.manager.SdkManager;

/**
 * Runs the later engine's background work on the engine's thread pool.
 */
public class TaskRunner {

    public static void execute(Runnable task) {
        SdkManager.getInstance();
        SdkManager.getExecutor().execute(task);
    }
}
