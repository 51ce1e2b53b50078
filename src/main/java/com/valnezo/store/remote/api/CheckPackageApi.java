/*
 * Requests new-package information with GET /checkpackage/new and delivers it as a PackageCheck
 * parsed by NewPackageCheckParser.
 */
package com.valnezo.store.remote.api;

import com.valnezo.executor.TaskCallback;
import com.valnezo.api.request.RequestTask;
import com.valnezo.store.remote.ObjectResponse;
import com.valnezo.store.remote.RemoteClient;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.PackageCheck;
import com.valnezo.store.api.parser.NewPackageCheckParser;

public final class CheckPackageApi extends RemoteClient {

    public CheckPackageApi() {
    }

    public final void checkNewPackage(
            final ResponseCallback<PackageCheck> callback) {

        get("/checkpackage/new", new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {

            @Override
            protected void onFailure(int errorCode, String message) {
                // Failures from the request layer pass through with their original code and
                // message, and the body is not touched.
                callback.callFailure(errorCode, message);
            }

            @Override
            protected void onSuccess(String data) {
                // Wraps the body in an ObjectResponse that reads the data member; a missing member
                // leaves data null for the callback's onSuccess to judge.
                callback.callSuccess(new ObjectResponse<>(data,
                        new NewPackageCheckParser()));
            }
        });
    }
}
