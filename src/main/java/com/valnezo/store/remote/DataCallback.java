/*
 * Handles success by the server's error_code rather than by whether data is present: only 0 counts
 * as success, and then data is passed on even when it is null.
 */
package com.valnezo.store.remote;

import com.valnezo.executor.TaskCallback;

public abstract class DataCallback<D> extends ResponseCallback<D> {
	public DataCallback() {
		super();
	}

	public DataCallback(TaskCallback.ExecType execType) {
		super(execType);
	}

	@Override
	protected void onSuccess(ApiResponse<D> response) {
		if (null != response) {
		    if(response.getErrorCode() == 0){
				onSuccess(response.data, response.getExpiresIn());
		    }else{
				// A body without error_code keeps the default -1 and also lands here, reported as
				// 500.
				int errorCode = 500;
				String message = "Response code indicates an error.";
				logError(response);
				onFailure(errorCode, message);
            }

		} else {
			onSuccess(null, -1);
		}
	}

    @Override
    protected abstract void onSuccess(D data, long expiresInSeconds);
}
