/*
 * Loads the hot search keywords from /hot/keyword and hands them to a KeywordCallback, parsing the
 * body with ApiResponse and StringListParser. Request failures pass through with their own code,
 * and a body that parses to no data is reported as error 404.
 */
package com.valnezo.api;

import com.valnezo.api.parse.list.StringListParser;
import com.valnezo.api.request.RequestTask;
import com.valnezo.executor.TaskCallback;
import com.valnezo.holder.Holder;
import com.valnezo.sdk.cache.ApiResponse;

import java.util.List;

public final class HotKeywordApi extends Holder<ValnezoClient> {
    public HotKeywordApi(final ValnezoClient valnezoClient) {
        super(valnezoClient);
    }

    public final void fetchHotKeywords(final KeywordCallback callback) {
        ((ValnezoClient)getValue()).get("/hot/keyword", new RequestTask.Callback(TaskCallback.ExecType.Current) {
            protected final void onFailure(final int errorCode, final String errorInfo) {
                callback.onError(errorCode, errorInfo);
            }

            protected final void onSuccess(final Object result) {
                ApiResponse response = new ApiResponse<>((String)result, new StringListParser());
                if (response.getData() != null) {
                    // The return keeps a successful result from also falling through to the 404
                    // error below.
                    callback.onKeywords((List)response.getData());
                    return;
                }
                callback.onError(404, "Hot keywords not found");
            }
        });
    }
}
