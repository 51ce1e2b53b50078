/*
 * Parses a versioned list payload from JSON into GifItem entries plus a reset flag.
 */
package com.valnezo.sdk.image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList {

    private int version;
    private boolean reset;
    private ArrayList<GifItem> items;

    public ItemList(JSONObject json) throws JSONException {
        // version and reset are required; a missing key throws JSONException.
        version = json.getInt("version");
        reset = json.getBoolean("reset");
        // items stays null when list is absent, JSON null, not an array or empty, so callers must
        // handle null.
        if (json.has("list") && !json.isNull("list")) {
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                if (array.length() > 0) {
                    items = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            items.add(new GifItem(array.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public int getVersion() {
        return version;
    }

    public ArrayList<GifItem> getItems() {
        return items;
    }

    public boolean isReset() {
        return reset;
    }
}
