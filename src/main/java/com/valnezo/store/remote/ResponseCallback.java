/*
 * Turns a parsed ApiResponse into the two-argument onSuccess, or into onFailure when no data was
 * parsed; subclasses implement both abstract methods. The no-argument constructor uses
 * ExecType.Current.
 */
package com.valnezo.store.remote;

import android.util.Log;

import com.valnezo.executor.TaskCallback;
import com.valnezo.api.request.RequestTask;

public abstract class ResponseCallback<D> extends RequestTask.Callback<ApiResponse<D>> {
	protected ResponseCallback() {
		super(TaskCallback.ExecType.Current);
	}

	protected ResponseCallback(TaskCallback.ExecType execType){
		super(execType);
	}

	@Override
	protected void onSuccess(ApiResponse<D> response) {
		if (null != response) {
			// Decides by data presence only and ignores error_code, so a body with error_code 3
			// but a valid data member still succeeds.
			if (null != response.data) {
				onSuccess(response.data, response.getExpiresIn());
			} else {
				int errorCode = 404;
				String message = "Response is empty or not right.";
				logError(response);
				onFailure(errorCode, message);
			}
		} else {
			throw new RuntimeException("Succeeded with null response.");
		}
	}

	void logError(ApiResponse<D> response) {
		Log.w("ValnezoStore", "Responded " + response.getErrorCode() + " "
				+ response.getMessage());
	}

	protected abstract void onSuccess(D data, long expiresInSeconds);

	@Override
	protected abstract void onFailure(int errorCode, String message);
}
