package com.valnezo.sdk.promotion.parser.whitelist;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.search.model.ItemListResponse;

import org.json.JSONObject;

/**
 * Reads the whitelist update under the name; no object, or one without version and reset, gives
 * null.
 */
public class WhiteListParser implements FieldReader<ItemListResponse> {
    @Override
    public ItemListResponse read(JSONObject o, String name) {
        JSONObject object = o.optJSONObject(name);
        if (object == null) {
            return null;
        }
        try {
            return new ItemListResponse(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
