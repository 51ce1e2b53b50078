/*
 * Base for the API classes: each request goes through the AccessTokenManager singleton, which must
 * be loaded first. Both the GET and POST helpers pass null as the store call's second argument.
 */
package com.valnezo.store.remote;

import android.util.Log;

import com.valnezo.api.request.RequestTask;
import com.valnezo.store.AccessTokenManager;

public class RemoteClient {
	public static AccessTokenManager getStore() {
		final AccessTokenManager store = AccessTokenManager.getInstance();
		// Fails fast with a descriptive IllegalStateException instead of a NullPointerException at
		// the store call.
		if (null == store) {
			throw new IllegalStateException(
					"The ValnezoStore must be loaded before calling any remote API.");
		}
		return store;
	}

	protected static void get(String path, RequestTask.Callback<String> callback) {
		getStore().getWithParams(path, null, callback);
	}

	protected static void post(String path, byte[] body,
                               RequestTask.Callback<String> callback) {
		getStore().postWithBody(path, null, body, callback);
	}

	protected static void logResponse(ApiResponse response) {
		Log.w("ValnezoStore",
				"Responded " + response.getErrorCode() + " "
						+ response.getMessage());
	}
}
