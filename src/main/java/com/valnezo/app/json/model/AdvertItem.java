/*
 * Turns one advert entry of a JSON payload into fixed fields, pulling the nested image and
 * promotion objects through their own parsers; PARSER maps a whole JSON array to an array of these
 * items.
 */
package com.valnezo.app.json.model;

import com.valnezo.app.json.parse.StringArrayParser;
import com.valnezo.util.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertItem {
    public static final StringArrayParser<AdvertItem> PARSER = new StringArrayParser<AdvertItem>() {
        @Override
        public AdvertItem[] parse(JSONArray array) {
            int n = array.length();
            AdvertItem[] result = new AdvertItem[n];

            for (int i = 0; i < n; ++i) {
                try {
                    // An element that is not a JSON object throws JSONException here and its slot
                    // stays null, so the result always has the input's length and callers must
                    // skip null entries.
                    result[i] = new AdvertItem(array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    };

    public final ImageInfo imageInfo;
    public final PromotionInfo promotionInfo;
    public final String positionType;
    public final int advertPosition;

    public AdvertItem(JSONObject o) {
        JsonWrapper object = new JsonWrapper(o);
        imageInfo = object.get("promotion_image_info", ImageInfo.PARSER);
        promotionInfo = object.get("promotion_info", PromotionInfo.PARSER);
        positionType = object.getString("position_type");
        advertPosition = object.getInt("advert_position", 0);
    }
}
