/*
 * Category lookups: two endpoints return a single Category through ObjectResponse and
 * ResponseCallback, and two return lists through ListResponse and DataCallback. Each request wraps
 * the caller's callback in a string callback. On success it parses the body with CategoryParser;
 * on failure it forwards the error code and message unchanged.
 */
package com.valnezo.store.remote.api;

import com.valnezo.executor.TaskCallback;
import com.valnezo.api.request.RequestTask;
import com.valnezo.store.remote.DataCallback;
import com.valnezo.store.remote.ListResponse;
import com.valnezo.store.remote.ObjectResponse;
import com.valnezo.store.remote.RemoteClient;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.Category;
import com.valnezo.store.api.parser.CategoryParser;

import java.util.List;

public final class CategoryApi extends RemoteClient {

    /**
     *   /category/code/{category_code}
     */
    public final void getCategoryByCode(String category_code,
                                        final ResponseCallback<Category> callback) {
        get("/category/code/" + category_code, new RequestTask.Callback<String>(
                TaskCallback.ExecType.Current) {

            @Override
            protected void onFailure(int errorCode, String message) {
                // Transport failures skip parsing entirely, so the caller sees the request layer's
                // own code and message.
                callback.callFailure(errorCode, message);
            }

            @Override
            protected void onSuccess(String data) {
                // A body whose data member is missing or unparseable still reaches the caller, as
                // a response with null data, which ResponseCallback.onSuccess reports as 404.
                callback.callSuccess(new ObjectResponse<>(data,
                        new CategoryParser()));
            }
        });
    }
    /**
     *   /category/code/recommend
     */
    public final void getRecommendedCodes(final ResponseCallback<Category> callback) {
        get("/category/code/recommend", new RequestTask.Callback<String>(
                TaskCallback.ExecType.Current) {

            @Override
            protected void onFailure(int errorCode, String message) {
                callback.callFailure(errorCode, message);
            }

            @Override
            protected void onSuccess(String data) {
                // The recommend endpoint is read as a single data object, not a data_list, so a
                // body carrying only data_list yields null data.
                callback.callSuccess(new ObjectResponse<>(data,
                        new CategoryParser()));
            }
        });
    }

    /**
     * GET /category
     */
    public final void getCategories(final DataCallback<List<Category>> callback) {
        get("/category", new RequestTask.Callback<String>(
                TaskCallback.ExecType.Current) {

            @Override
            protected void onFailure(int errorCode, String message) {
                callback.callFailure(errorCode, message);
            }

            @Override
            protected void onSuccess(String data) {
                // Reads data_list; because the caller is a DataCallback, an empty list with
                // error_code 0 arrives as null data rather than as a failure.
                callback.callSuccess(new ListResponse<>(data,
                        new CategoryParser()));
            }
        });
    }

    /**
     * GET /category/code/recommend$preloads
     */
    public final void getPreloadCategories(final DataCallback<List<Category>> callback) {
        get("/category/code/recommend$preloads", new RequestTask.Callback<String>(
                TaskCallback.ExecType.Current) {

            @Override
            protected void onFailure(int errorCode, String message) {
                callback.callFailure(errorCode, message);
            }

            @Override
            protected void onSuccess(String data) {
                // The $preloads suffix is part of the fixed path string, and the response is
                // parsed exactly like GET /category.
                callback.callSuccess(new ListResponse<>(data,
                        new CategoryParser()));
            }
        });
    }

}
