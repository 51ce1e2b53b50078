/*
 * Fetches store categories as lists. getCategories reads the full category list and
 * getPreloadCategories reads a separate fixed path. Both parse the reply with CategoryParser into
 * a StoreListResponse and pass it to a ResultCallback, so an empty or unreadable list is handled
 * there as success with null data.
 */
package com.valnezo.store.api.endpoint;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.store.api.ResultCallback;
import com.valnezo.store.api.StoreApiBase;
import com.valnezo.store.api.StoreListResponse;
import com.valnezo.store.api.model.Category;
import com.valnezo.store.api.parser.CategoryParser;

import java.util.List;

public class CategoryApi extends StoreApiBase {

    public void getCategories(final ResultCallback<List<Category>> callback) {
        request("/category",
                new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                    @Override
                    protected void onSuccess(Object data) {
                        handleBody((String)data);
                    }

                    // CategoryParser parses each data_list element, and StoreListResponse drops
                    // any element it cannot read.
                    protected void handleBody(String data) {
                        StoreListResponse<Category> result = new StoreListResponse<>(data,
                                new CategoryParser());
                        callback.callSuccess(result);
                    }

                    @Override
                    protected void onFailure(int code, String reason) {
                        callback.callFailure(code, reason);
                    }

                });
    }

    /**
     * Same flow as getCategories; only the request path differs.
     */
    public void getPreloadCategories(final ResultCallback<List<Category>> callback) {
        request("/category/code/recommend$preloads",
                new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                    @Override
                    protected void onSuccess(Object data) {
                        handleBody((String)data);
                    }

                    protected void handleBody(String data) {
                        StoreListResponse<Category> result = new StoreListResponse<>(data,
                                new CategoryParser());
                        callback.callSuccess(result);
                    }

                    @Override
                    protected void onFailure(int code, String reason) {
                        callback.callFailure(code, reason);
                    }

                });
    }

}
