/*
 * Reads a list response from JSON. version and reset are required, and JSONException is thrown
 * when either is absent, while each list element is parsed into a ListItem.
 */
package com.valnezo.search.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListResponse {

    private ArrayList<ListItem> list;
    private int version;
    private boolean reset;

    public ItemListResponse(JSONObject json) throws JSONException {

        version = json.getInt("version");
        reset = json.getBoolean("reset");

        // list stays null, not empty, when the key is missing, null, not an array, or an empty
        // array.
        if (json.has("list") && !json.isNull("list")) {
            JSONArray array = json.optJSONArray("list");
            if (array != null && array.length() > 0) {
                list = new ArrayList<ListItem>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    try {
                        list.add(new ListItem(array.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public int getVersion() {
        return version;
    }

    public ArrayList<ListItem> getList() {
        return list;
    }

    public boolean isReset() {
        return reset;
    }
}
