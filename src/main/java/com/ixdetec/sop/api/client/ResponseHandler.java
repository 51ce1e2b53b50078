package com.ixdetec.sop.api.client;

import java.util.List;

/**
 * Receives the items an API query returned, or the error that ended it.
 */
public interface ResponseHandler<T> {

    void onSuccess(List<T> items);

    void onFailure(Throwable throwable);
}
