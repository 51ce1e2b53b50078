/*
 * Three static aliases that each return ViewIds.generateId(), so ids from any of them come from
 * the same source.
 */
package com.valnezo.sdk.image;

/**
 * View ids for layouts built in code.
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    public static int generateId() {
        return ViewIds.generateId();
    }

    public static int generateViewId() {
        return ViewIds.generateId();
    }

    public static int nextId() {
        return ViewIds.generateId();
    }
}
