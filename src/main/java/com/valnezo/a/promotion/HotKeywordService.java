/*
 * Loads the hot search keyword list with one GET that has no parameters and hands it to a
 * KeywordCallback. The body is parsed with HotKeywordParser on a Current-type callback. A parsed
 * list goes to onKeywordsLoaded, a null list is reported as 404, and a request failure keeps its
 * own status and message.
 */
package com.valnezo.a.promotion;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.store.api.ParsedResponse;
import com.valnezo.sdk.promotion.parser.keyword.HotKeywordParser;
import com.valnezo.task.AsyncCallback;
import com.valnezo.util.ValueHolder;

import java.util.List;

public class HotKeywordService extends ValueHolder<UserClient> {
    public HotKeywordService(UserClient client) {
        super(client);
    }

    public void getHotKeywords(final KeywordCallback callback) {
        get().get("/hot/keyword", new HttpRequest.ResponseCallback<String>(AsyncCallback.ExecType.Current) {
            protected void handleResponse(String json) {
                ParsedResponse<List<String>> response = new ParsedResponse(json, new HotKeywordParser());
                // An empty list is not null, so it is still delivered as loaded.
                List<String> keywords = (List) response.data;
                if (keywords != null) {
                    callback.onKeywordsLoaded(keywords);
                } else {
                    //未找到热门关键字
                    callback.onKeywordsFailed(404, "Hot keywords not found");
                }
            }

            @Override
            protected void onFailure(int status, String message) {
                callback.onKeywordsFailed(status, message);
            }

            @Override
            protected void onSuccess(String o) {
                handleResponse(o);
            }
        });
    }
}
