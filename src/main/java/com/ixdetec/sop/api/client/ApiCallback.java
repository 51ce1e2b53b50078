package com.ixdetec.sop.api.client;

import com.ixdetec.sop.api.models.ApiResult;

/**
 * Receives the parsed result of an API client call, or the error that ended it.
 */
public interface ApiCallback<T> {

    void onSuccess(ApiResult<T> apiResult);

    void onError(Throwable throwable);
}
