/*
 * Fetches sticker packages from the store, either one by id or several in one batch request, both
 * parsed with PackageParser. The two use different callbacks. The single fetch hands a
 * StoreSingleResponse to a StoreCallback, where missing data becomes failure 404. The batch hands
 * a StoreListResponse to a ResultCallback, where an empty result is success with null data.
 */
package com.valnezo.store.api.endpoint;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.store.api.ResultCallback;
import com.valnezo.store.api.StoreApiBase;
import com.valnezo.store.api.StoreCallback;
import com.valnezo.store.api.StoreListResponse;
import com.valnezo.store.api.StoreSingleResponse;
import com.valnezo.store.api.model.StickerPackage;
import com.valnezo.store.api.parser.PackageParser;

import java.util.List;

public class PackageApi extends StoreApiBase {

    public void getPackage(String packageId, final StoreCallback<StickerPackage> callback) {
        request("/package/" + packageId,
                new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                    @Override
                    protected void onSuccess(Object data) {
                        handleBody((String) data);
                    }

                    protected void handleBody(String data) {
                        // createRequest is the base class's shortcut for building a
                        // StoreSingleResponse with this parser.
                        StoreSingleResponse<StickerPackage> result = createRequest(data,
                                new PackageParser());
                        callback.callSuccess(result);
                    }

                    @Override
                    protected void onFailure(int code, String reason) {
                        callback.callFailure(code, reason);
                    }

                });
    }

    /**
     * packageIdList goes into the path as one segment exactly as given, so its format is up to the
     * caller.
     */
    public void getPackagesBatch(String packageIdList,
                                 final ResultCallback<List<StickerPackage>> callback) {
        request("/package/batch" + "/" + packageIdList,
                new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                    @Override
                    protected void onSuccess(Object data) {
                        handleBody((String) data);
                    }

                    protected void handleBody(String data) {
                        StoreListResponse<StickerPackage> result = new
                                StoreListResponse<>(data, new PackageParser());
                        callback.callSuccess(result);
                    }

                    @Override
                    protected void onFailure(int code, String reason) {
                        // Transport failures pass through with their code and reason, without
                        // parsing.
                        callback.callFailure(code, reason);
                    }

                });
    }

}
