/*
 * Holds one list entry's text and integer type, both read once from a JSON object in the
 * constructor and never changed afterward.
 */
package com.valnezo.search.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItem  {
    private String text;
    private int type = -1;

    public ListItem(JSONObject json) throws JSONException {
        // A missing "text" key throws here, and ItemListResponse then skips this item.
        text = json.getString("text");
        // "type" is read only for non-empty text; otherwise it stays -1.
        if (!TextUtils.isEmpty(text)) {
            type = json.getInt("type");
        }
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
