package com.valnezo.sdk2.promotion.json.parsers;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.sdk2.promotion.model.api.PromotionConfig;

import org.json.JSONObject;

/**
 * Reads the object under the name as the promotion config; no object gives null.
 */
public class ObjectParser implements FieldReader<PromotionConfig> {
    @Override
    public PromotionConfig read(JSONObject o, String name) {
        JSONObject object = o.optJSONObject(name);
        return object != null ? new PromotionConfig(object) : null;
    }
}
