/*
 * Ordered list of EmojiItem built from a JSON array. PARSER returns null when the field is absent
 * or is not an array.
 */
package com.valnezo.store.emoji.model;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.util.StringList;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表情单元列表。
 */
public class EmojiItemList extends LinkedList<EmojiItem> {

    public static final FieldReader<EmojiItemList> PARSER = new FieldReader<EmojiItemList>() {
        @Override
        public EmojiItemList read(JSONObject json, String field) {
            if (json.has(field)) {
                try {
                    JSONArray emojis = json.getJSONArray(field);
                    if (emojis == null) {
                        return null;
                    }
                    return new EmojiItemList(emojis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    public EmojiItemList(JSONArray json) {
        int size = json.length();
        // Each element that is not an object or fails EmojiItem's checks is printed and skipped. A
        // 5-element array with one bad entry therefore yields 4 items, kept in their original
        // order.
        for (int i = 0; i < size; i++) {
            try {
                JSONObject emojis = json.getJSONObject(i);
                if (emojis != null) {
                    add(new EmojiItem(emojis));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray toJsonArray() {
        // Items are gathered through a StringList, and that list's items array is returned.
        StringList list = new StringList();
        for (EmojiItem item : this) {
            list.add(item);
        }
        return list.items;
    }
}
