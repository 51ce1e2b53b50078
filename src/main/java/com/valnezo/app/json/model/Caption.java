/*
 * Parses a text caption with two picture strings and optional background and text colors from
 * JSON, and writes the same keys back through toJson.
 */
package com.valnezo.app.json.model;

import android.graphics.Color;

import com.valnezo.app.base.JsonConvertible;
import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

public class Caption implements JsonConvertible {
    public static final FieldReader<Caption> PARSER = new FieldReader<Caption>() {
        @Override
        public Caption read(JSONObject o, String name) {
            if (o.has(name)) {
                try {
                    return new Caption(o.getJSONObject(name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
    /**
     * Keeps an integer color as is, truncates other numbers with intValue (2.7 becomes 2), and
     * parses strings with Android's Color.parseColor, such as "#FF0000"; an absent or null key,
     * another type, or an unparseable string gives null.
     */
    private static final FieldReader<Integer> COLOR_PARSER = new FieldReader<Integer>() {
        @Override
        public Integer read(JSONObject o, String name) {
            if (!o.isNull(name)) {
                Object obj = o.opt(name);

                if (obj instanceof Integer) {
                    return (Integer) obj;
                } else if (obj instanceof Number) {
                    return ((Number) obj).intValue();
                } else if (obj instanceof String) {
                    try {
                        return Color.parseColor((String) obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    };

    public final String text;
    public final Integer textBgColor;
    public final Integer textColor;
    /**
     * Always two slots; fillStrings fills them from the pics array, and any slot it does not set
     * stays null.
     */
    public final String[] pics = new String[2];

    public Caption(JSONObject o) {
        JsonWrapper object = new JsonWrapper(o);
        text = object.getString("text");

        object.fillStrings("pics", pics);

        // The colors are boxed so null can mark an absent color, distinct from 0, which is itself
        // a valid transparent color value.
        textBgColor = object.get("text_bg_color", COLOR_PARSER);
        textColor = object.get("text_color", COLOR_PARSER);
    }

    @Override
    public JSONObject toJson() {
        JsonBuilder object = new JsonBuilder();
        object.put("text", text);
        object.putArray("pics", pics);
        object.put("text_bg_color", textBgColor);
        object.put("text_color", textColor);

        return object.json;
    }
}
