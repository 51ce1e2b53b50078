/*
 * Reads the JSON array under the response key and converts only its first element into a Promotion
 * through PromotionJson.parsePromotion, passing along the key given at construction; an empty
 * array or a JSON error yields null.
 */
package com.valnezo.api.parse.item;

import com.valnezo.promotion.PromotionJson;
import com.valnezo.sdk.cache.ApiResponse;
import com.ixdetec.baseframe.bean.Promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single promotion parser
 */
public final class SingleItemParser extends ApiResponse<Promotion> {

    private final String key;

    public SingleItemParser(String key) {
        this.key = key;
    }

    private Promotion parseItem(JSONObject response, String name) {
        try {
            JSONArray array = response.getJSONArray(name);
            // Elements after index 0 are ignored, and an empty array falls through to the null
            // return.
            if (array.length() > 0) {
                return PromotionJson.parsePromotion(array.getJSONObject(0), key, 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final Promotion constructFromObject(JSONObject response, String responseKey) {
        return parseItem(response, responseKey);
    }
}
