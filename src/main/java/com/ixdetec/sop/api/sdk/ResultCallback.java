package com.ixdetec.sop.api.sdk;

/**
 * The service callback as the store screens name it.
 */
public interface ResultCallback<T> extends ApiCallback<T> {
}
