/*
 * Sticker package lookups by id, by a batch of ids and by author, each a GET whose body is parsed
 * with PackageParser. The single lookup yields an ObjectResponse; the batch and author lookups
 * yield a ListResponse read from data_list. Failures from the request layer are forwarded to the
 * caller's callback unchanged.
 */
package com.valnezo.store.remote.api;

import com.valnezo.executor.TaskCallback;
import com.valnezo.api.request.RequestTask;
import com.valnezo.store.remote.DataCallback;
import com.valnezo.store.remote.ListResponse;
import com.valnezo.store.remote.ObjectResponse;
import com.valnezo.store.remote.RemoteClient;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.StickerPackage;
import com.valnezo.store.api.parser.PackageParser;

import java.util.List;

public final class PackageApi extends RemoteClient {

    public final void getPackage(String package_id,
                                 final ResponseCallback<StickerPackage> callback) {
        get("/package/" + package_id, new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {

            @Override
            protected void onFailure(int errorCode, String message) {
                callback.callFailure(errorCode, message);
            }

            @Override
            protected void onSuccess(String data) {
                // Reads the data member; a missing member leaves data null, which
                // ResponseCallback.onSuccess reports as 404.
                ObjectResponse<StickerPackage> e = new ObjectResponse<>(data,
                        new PackageParser());
                callback.callSuccess(e);
            }
        });
    }

    /**
     * joinedPackageIds is appended to the path as given, so the caller must join the ids in the
     * form the server expects; no encoding or separator is added here.
     */
    public final void getPackageBatch(String joinedPackageIds,
                                      final DataCallback<List<StickerPackage>> callback) {
        get("/package/batch/" + joinedPackageIds,
                new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {
                    @Override
                    protected void onFailure(int erroCode, String message) {
                        callback.callFailure(erroCode, message);
                    }

                    @Override
                    protected void onSuccess(String data) {
                        // Parsed from data_list; because the caller is a DataCallback, success
                        // depends on error_code 0, and an empty batch gives null data.
                        callback.callSuccess(new ListResponse<StickerPackage>(
                                data, new PackageParser()));
                    }
                });
    }

    /**
     * The packages of one author; authorGuid is appended to the path as is.
     */
    public final void getPackagesByAuthor(String authorGuid,
                                          final ResponseCallback<List<StickerPackage>> callback) {
        get("/package/author/" + authorGuid,
                new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {
                    @Override
                    protected void onFailure(int errorCode, String message) {
                        callback.callFailure(errorCode, message);
                    }

                    @Override
                    protected void onSuccess(String data) {
                        // Returns the same list shape as the batch but goes to a ResponseCallback,
                        // so an empty list is reported as a 404 failure instead of as null data.
                        callback.callSuccess(new ListResponse<StickerPackage>(
                                data, new PackageParser()));
                    }
                });
    }
}
