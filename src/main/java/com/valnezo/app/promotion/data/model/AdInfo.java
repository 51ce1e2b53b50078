/*
 * Builds an immutable ad from a JSON object, and toJson writes the same seven keys back, so PARSER
 * and the constructor share one key set.
 */
package com.valnezo.app.promotion.data.model;

import com.valnezo.app.base.JsonConvertible;
import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.app.promotion.core.model.OpenAction;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

/**
 * One ad: its url shown in style ("fullscreen" or windowed at width:height) for duration ms, and
 * the action a tap opens.
 */
public class AdInfo implements JsonConvertible {
    public static final FieldReader<AdInfo> PARSER = new FieldReader<AdInfo>() {
        @Override
        public AdInfo read(JSONObject o, String name) {
            // optJSONObject gives null when the key is missing or not an object, so PARSER returns
            // null instead of throwing.
            JSONObject object = o.optJSONObject(name);
            return object != null ? new AdInfo(object) : null;
        }
    };

    public final String id;
    public final String style;
    public final String url;
    public final int width, height;
    public final long duration;
    public final OpenAction action;

    /**
     * The action key is read from o directly, while every other key goes through JsonWrapper.
     */
    public AdInfo(JSONObject o) {
        JsonWrapper object = new JsonWrapper(o);
        id = object.getString("id");
        style = object.getString("style");
        url = object.getString("url");
        // Width and height fall back to 0 when absent, and duration likewise defaults to 0.
        width = object.getInt("width", 0);
        height = object.getInt("height", 0);
        duration = object.getLong("duration", 0L);
        // A missing or non-object action leaves action null.
        JSONObject actionJson = o.optJSONObject("action");
        action = actionJson != null ? new OpenAction(actionJson) : null;
    }

    @Override
    public JSONObject toJson() {
        JsonBuilder object = new JsonBuilder();
        object.put("id", id);
        object.put("style", style);
        object.put("url", url);
        object.put("width", width);
        object.put("height", height);
        object.put("duration", Long.valueOf(duration));
        object.put("action", action);
        return object.json;
    }
}
