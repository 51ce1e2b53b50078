/*
 * StoreResponse whose data is a list built from the reply's data_list array, with one parser call
 * per element.
 */
package com.valnezo.store.api;

import com.valnezo.sdk.cache.ModelParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreListResponse<T> extends StoreResponse<List<T>> {

    public StoreListResponse(String json,
                             ModelParser<T> dispatcher) {
        super(json);
        JSONObject jsonObj = this.getJson();
        // A missing, null or empty data_list leaves data null rather than an empty list, so
        // callers see no data in each case.
        if (jsonObj != null && jsonObj.has("data_list") && !jsonObj.isNull("data_list")) {
            try {
                JSONArray resultList = jsonObj.getJSONArray("data_list");
                if (resultList.length() > 0) {
                    List<T> list = new ArrayList<>(resultList.length());
                    for (int i = 0; i < resultList.length(); i++) {
                        // Elements the parser returns null for are skipped. For example, 3 entries
                        // with one unreadable give a list of 2, and if all 3 fail, data stays
                        // null.
                        T resultData = dispatcher.constructFromArray(resultList, i);
                        if (resultData != null) {
                            list.add(resultData);
                        }
                    }
                    if (list.size() > 0) {
                        data = list;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
