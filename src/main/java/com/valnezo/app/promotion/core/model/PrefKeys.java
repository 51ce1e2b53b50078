package com.valnezo.app.promotion.core.model;

import android.content.Context;

import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.util.PrefStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The promotions of one placement, in the config's order; the first that may show now is the one
 * given out and recorded.
 */
public class PrefKeys {

    /**
     * A preference key made at run time.
     */
    public static class Key implements PrefStore.PrefKey {
        private final String name;

        public Key(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }

        @Override
        public String getKey() {
            return name;
        }
    }

    private final ArrayList<PromotionInfo> promotions = new ArrayList<>();
    private PromotionInfo current;

    public PrefKeys(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                promotions.add(new PromotionInfo(o));
            }
        }
    }

    public PromotionInfo getPromotion(Context context) {
        current = null;
        for (PromotionInfo promotion : promotions) {
            if (promotion.shouldShow(context)) {
                current = promotion;
                break;
            }
        }
        return current;
    }

    public void recordShown(Context context) {
        if (current != null) {
            current.recordShown(context);
        }
    }
}
