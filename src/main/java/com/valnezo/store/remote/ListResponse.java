/*
 * Fills data with the list parsed from the data_list array, calling the parser once per index and
 * dropping elements it returns null for.
 */
package com.valnezo.store.remote;

import com.valnezo.sdk.cache.ModelParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListResponse<T> extends ApiResponse<List<T>> {
    public ListResponse(String responseBody,
                        ModelParser<T> parser) {
        super(responseBody);
        JSONObject json = getJson();
        if (null == json) {
            return;
        }
        if (json.has("data_list") && !json.isNull("data_list")) {
            try {
                JSONArray list = json.getJSONArray("data_list");
                // Data stays null for an empty array or one whose elements all parse to null, so
                // ResponseCallback.onSuccess reports these as 404 while DataCallback passes null
                // data through.
                if (list.length() > 0) {
                    ArrayList<T> items = new ArrayList<>(list.length());
                    for (int i = 0; i < list.length(); i++) {
                        T t = parser.constructFromArray(list, i);
                        if (null != t) {
                            items.add(t);
                        }
                    }
                    if (items.size() > 0) {
                        data = items;
                    }
                }
            } catch (Exception e) {
				// Data is assigned only after the loop, so an exception partway through discards
				// the items parsed so far and leaves data null.
				e.printStackTrace();
            }
        }
    }
}
