/*
 * Binds the generic cached entry to PromotionInfo and exposes a stream deserializer that checks
 * stored entries and builds CachedData objects through a private JSON constructor.
 */
package com.valnezo.cache.entry;

import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.app.json.parse.ModelFactory;

import org.json.JSONObject;

public class CachedData extends CachedEntry<PromotionInfo> {

    private CachedData(JSONObject json) {
        super(json, PromotionInfo.PARSER);
    }

    public CachedData(PromotionInfo promotionInfo) {
        super(promotionInfo);
    }

    /**
     * This factory is the only route to the JSON constructor; the deserializer calls create only
     * after the stored hash matches.
     */
    private static final ModelFactory<CachedData> factory = new ModelFactory<CachedData>() {
        @Override
        public CachedData create(JSONObject json) {
            return new CachedData(json);
        }
    };

    public static final CachedEntry.Deserializer<CachedData> deserializer = new CachedEntry.Deserializer(factory);



}
