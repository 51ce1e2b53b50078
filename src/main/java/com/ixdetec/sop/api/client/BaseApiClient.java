/*
 * Turns a signed request's answer into typed items. sendRequest hands the path, body and
 * parameters to the inherited request. It rejects any envelope whose code differs from the success
 * code, and otherwise parses the body into a list for the ResponseHandler. Transport errors,
 * non-success codes and JSON errors all reach the handler's onFailure.
 */
package com.ixdetec.sop.api.client;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ResultCode;
import com.ixdetec.sop.exception.ApiException;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signed queries whose answer lists items of T in "data_list" (or one in "data"); T is read from
 * the subclass's generic superclass, as in EmoticonQuery extends BaseApiClient&lt;Emoticon&gt;.
 */
public abstract class BaseApiClient<T> extends ApiClient {

    private static final Gson GSON = new Gson();

    private final Class<T> itemClass;

    /**
     * Works only when the concrete class directly extends BaseApiClient with a plain class as its
     * type argument; an intermediate subclass or a parameterized argument makes one of the two
     * casts fail.
     */
    @SuppressWarnings("unchecked")
    protected BaseApiClient() {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        itemClass = (Class<T>) type.getActualTypeArguments()[0];
    }

    protected void sendRequest(Context context, String path, Object body, Map<String, String> params,
                               final ResponseHandler<T> handler) {
        request(path, body, params, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.getCode().intValue() != ResultCode.SUCCESS.intValue()) {
                    handler.onFailure(new ApiException("code " + response.getCode() + ": " + response.getMessage()));
                    return;
                }
                try {
                    handler.onSuccess(parseItems(response.getBody()));
                } catch (JSONException e) {
                    handler.onFailure(e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                handler.onFailure(throwable);
            }
        });
    }

    /**
     * Prefers the "data_list" array, turning each element into one item. Without it, a non-null
     * "data" object gives a one-item list, and neither gives an empty list. For example,
     * {"data_list":[{},{}]} yields two items, while {"data":null} yields none.
     */
    private List<T> parseItems(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        List<T> items = new ArrayList<T>();
        JSONArray array = root.optJSONArray("data_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                items.add(GSON.fromJson(array.getJSONObject(i).toString(), itemClass));
            }
        } else if (!root.isNull("data")) {
            items.add(GSON.fromJson(root.getJSONObject("data").toString(), itemClass));
        }
        return items;
    }
}
