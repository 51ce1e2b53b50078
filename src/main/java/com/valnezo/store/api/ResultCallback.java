/*
 * Turns a StoreResponse into onSuccess or onFailure. Error code 0 succeeds even with null data;
 * any other code is logged and fails with 500; a null response succeeds with null data and expiry
 * -1.
 */
package com.valnezo.store.api;

import com.valnezo.task.AsyncCallback;

/**
 * <P>与 {@link com.valnezo.store.api.StoreCallback} 类似，
 * 只是对从服务端得到的 HTTP 响应做了处理，即没有数据按照成功处理</p>
 */
public abstract class ResultCallback<D> extends StoreCallback {

    public ResultCallback() {
    }

    public ResultCallback(AsyncCallback.ExecType execType) {
        super(execType);
    }

    /**
     * Example: a list reply with error code 0 and an empty data_list gives onSuccess(null,
     * expiresIn), where StoreCallback would report 404.
     */
    @Override
    protected void handleResponse(StoreResponse response) {
        if (response != null) {
            if (response.getErrorCode() == 0) {
                onSuccess(response.getData(), response.getExpiresIn());
            } else {
                logResponse(response);
                onFailure(500, "Response code indicates an error.");
            }
        } else {
            onSuccess(null, -1);
        }
    }

    @Override
    protected abstract void onSuccess(Object response, long expiresIn);

    /**
     * Entry point for the raw result, which must be a StoreResponse or the cast throws
     * ClassCastException.
     */
    @Override
    protected void onSuccess(Object resultData) {
        handleResponse((StoreResponse)resultData);
    }

}
