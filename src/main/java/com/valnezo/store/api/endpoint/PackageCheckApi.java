/*
 * Sends the new-package check as a GET request and parses the reply with NewPackageCheckParser
 * into a StoreSingleResponse. It forwards that result, or a transport failure, to the caller's
 * StoreCallback.
 */
package com.valnezo.store.api.endpoint;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.store.api.StoreApiBase;
import com.valnezo.store.api.StoreCallback;
import com.valnezo.store.api.StoreSingleResponse;
import com.valnezo.store.api.model.PackageCheck;
import com.valnezo.store.api.parser.NewPackageCheckParser;

public class PackageCheckApi extends StoreApiBase {

    public void checkNewPackage(final StoreCallback<PackageCheck> callback) {
        // No parameters or body: the request is the fixed path alone.
        request("/checkpackage/new",
                new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                    @Override
                    protected void onSuccess(Object data) {
                        handleBody((String)data);
                    }

                    protected void handleBody(String data) {
                        StoreSingleResponse<PackageCheck> result = new
                                StoreSingleResponse<>(data,
                                new NewPackageCheckParser());
                        callback.callSuccess(result);
                    }

                    @Override
                    protected void onFailure(int code, String reason) {
                        callback.callFailure(code, reason);
                    }

                });
    }

}
