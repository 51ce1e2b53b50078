package com.ixdetec.sop.api.sdk;

import java.util.Map;

/**
 * Receives the parsed answer of a signed request (a list, or an object of the service's response
 * class) with the path and the caller's parameters, or the error.
 */
public interface ResponseCallback<T> {

    void onSuccess(Object response, String path, Map<String, String> params);

    void onError(Throwable throwable);
}
