/*
 * Fetches emoji records from the store, either one by code with a GET or several by a list of
 * codes with a POST carrying a JSON body. Each reply string is parsed with EmojiParser into a
 * single or list response and handed to the caller's callback, while transport failures pass their
 * code and reason straight through. Both requests go through StoreApiBase, so the store instance
 * must exist before either method is called.
 */
package com.valnezo.store.api.endpoint;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.store.api.ResultCallback;
import com.valnezo.store.api.StoreApiBase;
import com.valnezo.store.api.StoreCallback;
import com.valnezo.store.api.StoreListResponse;
import com.valnezo.store.api.StoreSingleResponse;
import com.valnezo.store.api.model.Emoji2;
import com.valnezo.store.api.parser.EmojiParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiApi extends StoreApiBase {

    /**
     * Builds {"codes":[...]} in list order. For example ["a","b"] gives {"codes":["a","b"]}.
     */
    private static byte[] buildCodesBody(List<String> codes) throws JSONException {
        JSONArray codesArray = new JSONArray();
        for (String code : codes) {
            codesArray.put(code);
        }

        JSONObject bodyObject = new JSONObject();
        bodyObject.put("codes", codesArray);

        // The string is encoded with the platform default charset before being sent as the raw
        // POST body.
        return bodyObject.toString().getBytes();
    }

    /**
     * code is appended to the path as is. Missing emoji data reaches onFailure as 404 via
     * StoreCallback.
     */
    public void getEmojiByCode(String code, final StoreCallback<Emoji2> callback) {
        request("/emoji/code/" + code,
                new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                    // The anonymous callback uses the raw ResponseCallback type, so the reply
                    // arrives as Object and is cast to the String body here.
                    @Override
                    protected void onSuccess(Object data) {
                        handleBody((String)data);
                    }

                    protected void handleBody(String data) {
                        // A fresh EmojiParser is built for each reply, so no parser state is
                        // shared between requests.
                        StoreSingleResponse<Emoji2> result = new
                                StoreSingleResponse<>(data,
                                new EmojiParser());
                        callback.callSuccess(result);
                    }

                    @Override
                    protected void onFailure(int code, String reason) {
                        callback.callFailure(code, reason);
                    }

                });
    }

    /**
     * codes must not be null; only JSONException is caught below.
     */
    public void getEmojisByCodes(List<String> codes, final ResultCallback<List<Emoji2>> callback) {
        // An empty list sends no request, and callSuccess() is called without a response.
        if (codes.size() == 0) {
            callback.callSuccess();
            return;
        }
        try {
            // If building the body throws JSONException, no request is sent and the callback
            // receives neither success nor failure.
            byte[] body = buildCodesBody(codes);
            requestWithBody("/emoji/codes", body,
                    new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                        @Override
                        protected void onSuccess(Object data) {
                            handleBody((String)data);
                        }

                        protected void handleBody(String data) {
                            // The list is parsed in data_list order, so results follow the
                            // server's order, not necessarily the order of codes.
                            StoreListResponse<Emoji2> result = new
                                    StoreListResponse<>(data,
                                    new EmojiParser());
                            // error_code 0 succeeds even if no element parsed, giving null data.
                            callback.callSuccess(result);
                        }

                        @Override
                        protected void onFailure(int code, String reason) {
                            callback.callFailure(code, reason);
                        }

                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
