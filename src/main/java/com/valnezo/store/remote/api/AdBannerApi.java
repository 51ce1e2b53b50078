/*
 * Fetches an ad banner for an open_id with GET /ad_banner/{open_id}. The body is parsed with
 * AdBannerParser into an ObjectResponse, and transport failures are relayed unchanged.
 */
package com.valnezo.store.remote.api;

import com.valnezo.executor.TaskCallback;
import com.valnezo.api.request.RequestTask;
import com.valnezo.store.remote.ObjectResponse;
import com.valnezo.store.remote.RemoteClient;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.EmojiBanner;
import com.valnezo.store.api.parser.AdBannerParser;

public final class AdBannerApi extends RemoteClient {

	public final void fetchAdBanner(String open_id,
			final ResponseCallback<EmojiBanner> callback) {
		get("/ad_banner/" + open_id, new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {
			@Override
			protected void onSuccess(String data) {
				// The raw string is parsed here, so the caller's callback only ever receives an
				// ObjectResponse, never the body text.
				callback.callSuccess(new ObjectResponse<>(data,
						new AdBannerParser()));
			}

			@Override
			protected void onFailure(int errorCode, String message) {
				callback.callFailure(errorCode, message);
			}
		});
	}
}
