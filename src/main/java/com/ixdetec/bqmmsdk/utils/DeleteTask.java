package com.ixdetec.bqmmsdk.utils;

/**
 * The removal of a downloaded package, as its observers see it.
 */
public class DeleteTask {

    public DeleteState state;

    public DeleteTask(DeleteState state) {
        this.state = state;
    }
}
