package com.valnezo.sdk.task;

import com.valnezo.sdk2.AppContext;

/**
 * A job run by the engine with its signed client.
 */
public interface AppTask {

    void execute(AppContext context);
}
