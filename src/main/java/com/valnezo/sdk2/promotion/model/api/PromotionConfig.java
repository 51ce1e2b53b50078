/*
 * Parses the app's promotion config in the constructor. Durations are turned from seconds into
 * milliseconds, and placement arrays are indexed by name. The original JSON object is kept and
 * returned as is by toJson.
 */
package com.valnezo.sdk2.promotion.model.api;

import com.valnezo.app.base.JsonConvertible;
import com.valnezo.app.promotion.core.model.PrefKeys;
import com.valnezo.util.JsonWrapper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The promotion config of the app. The JSON gives durations in seconds, kept here in milliseconds;
 * "prefKeys" maps a placement name to its promotions.
 */
public class PromotionConfig implements JsonConvertible {
    public final String type;
    public final long cacheDuration;
    public final long whiteListCheckInterval;
    public final long uploadInterval;
    public final boolean searchEnabled;
    public final boolean inputFocusEnabled;
    private final HashMap<String, PrefKeys> placements = new HashMap<>();
    private final JSONObject json;

    public PromotionConfig(JSONObject o) {
        json = o;
        JsonWrapper object = new JsonWrapper(o);
        type = object.getString("type");
        // Defaults are in seconds before scaling: a missing cacheDuration gives 300 * 1000 =
        // 300000 ms. whiteListCheckInterval gives 43200 s = 43200000 ms, and uploadInterval gives
        // 86400 s = 86400000 ms.
        cacheDuration = object.getLong("cacheDuration", 300L) * 1000L;
        whiteListCheckInterval = object.getLong("whiteListCheckInterval", 43200L) * 1000L;
        uploadInterval = object.getLong("uploadInterval", 86400L) * 1000L;
        // Read straight from the JSON, not through the wrapper. optBoolean also accepts the
        // strings "true" and "false", and any other value gives false.
        searchEnabled = o.optBoolean("searchEnabled", false);
        inputFocusEnabled = o.optBoolean("inputFocusEnabled", false);

        JSONObject pages = o.optJSONObject("prefKeys");
        if (pages != null) {
            Iterator<String> names = pages.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Entries whose value is not an array are skipped. getPrefKeys then returns null
                // for them, as it does for unknown names.
                JSONArray promotions = pages.optJSONArray(name);
                if (promotions != null) {
                    placements.put(name, new PrefKeys(promotions));
                }
            }
        }
    }

    public PrefKeys getPrefKeys(String name) {
        return placements.get(name);
    }

    @Override
    public JSONObject toJson() {
        // The same object passed to the constructor. Later changes to it do not reach the parsed
        // fields.
        return json;
    }
}
