/*
 * Defines one message element, a type plus a string value, and its JSON form: a two-item array
 * holding the value first and the type's integer code second. DTStoreMessage builds and parses
 * messages from these arrays and uses toString(StringBuilder) to render them.
 */
package com.valnezo.store.visible.messaging;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 一则DTStore的消息元素。
 * <p/>
 * 消息元素可以是文字、表情，也可以是贴图。
 * <p/>
 * 消息元素的集合组成{@link DTStoreMessage}。
 */
public class DTStoreMessageElement {
    /**
     * 表示消息元素类型。目前DTStore有三种消息类型、文字，表情及贴图。
     */
    public enum Type {
        /**
         * 文字消息。
         */
        TEXT(0),

        /**
         * 表情消息。
         */
        EMOJI(1),

        /**
         * 贴图消息。
         */
        STICKER(2);

        /**
         * Integer code written to JSON: 0, 1 or 2 as set in the constant declarations.
         */
        private final int mIntValue;

        Type(int intValue) {
            mIntValue = intValue;
        }

        /**
         * Any code other than 1 or 2 decodes as TEXT, so an unknown code 7 reads back as plain
         * text rather than failing.
         */
        public static Type fromIntValue(int intValue) {
            switch (intValue) {
                case 0:
                default:
                    return TEXT;
                case 1:
                    return EMOJI;
                case 2:
                    return STICKER;
            }
        }
    }

    public final Type type;
    public final String value;

    public DTStoreMessageElement(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Package-private because only the message-level serializer calls it. The item order must
     * match what fromJSONArray reads.
     */
    JSONArray toJSONArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(value);
        jsonArray.put(type.mIntValue);
        return jsonArray;
    }

    /**
     * Extra items after the first two are ignored. A non-numeric type item makes getInt throw,
     * which is logged and yields null. For example ["smile", 1] gives an EMOJI element with value
     * "smile".
     */
    public static DTStoreMessageElement fromJSONArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 2) {
            return null;
        }

        try {
            String value = jsonArray.getString(0);
            Type type = Type.fromIntValue(jsonArray.getInt(1));
            return new DTStoreMessageElement(type, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Non-TEXT values are wrapped in square brackets, matching the bracketed codes the edit view
     * inserts.
     */
    public void toString(StringBuilder sb) {
        if (type == Type.TEXT) {
            sb.append(value);
        } else {
            sb.append('[').append(value).append(']');
        }
    }
}
