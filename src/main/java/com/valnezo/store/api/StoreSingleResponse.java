package com.valnezo.store.api;

import com.valnezo.sdk.cache.ModelParser;

import org.json.JSONObject;

/**
 * Parses the data object with the given parser.
 */
public class StoreSingleResponse<T> extends StoreResponse<T> {

    public StoreSingleResponse(String json, ModelParser<T> parser) {
        super(json);
        JSONObject jsonObj = this.getJson();
        // data stays null when the key is missing, is JSON null, or the parser throws.
        if (jsonObj != null && jsonObj.has("data") && !jsonObj.isNull("data")) {
            try {
                data = parser.constructFromObject(jsonObj, "data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
