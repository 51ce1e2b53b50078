/*
 * Holds the single action string of an app action, parsed from JSON and written back under the
 * same key.
 */
package com.valnezo.app.promotion.data.model;

import com.valnezo.app.base.JsonConvertible;
import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.util.JsonBuilder;

import org.json.JSONObject;

/**
 * The link an "app" action hands to the router.
 */
public class ActionInfo implements JsonConvertible {
    /**
     * Returns null when the named field is missing or is not a JSON object, so an OpenAction
     * without an app object keeps app null.
     */
    public static final FieldReader<ActionInfo> PARSER = new FieldReader<ActionInfo>() {
        @Override
        public ActionInfo read(JSONObject o, String name) {
            JSONObject object = o.optJSONObject(name);
            return object != null ? new ActionInfo(object) : null;
        }
    };

    public final String action;

    public ActionInfo(JSONObject o) {
        action = FieldReader.STRING_FIELD.read(o, "action");
    }

    @Override
    public JSONObject toJson() {
        JsonBuilder object = new JsonBuilder();
        object.put("action", action);
        return object.json;
    }
}
