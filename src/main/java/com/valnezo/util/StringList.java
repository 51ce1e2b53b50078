package com.valnezo.util;

import com.valnezo.app.base.JsonConvertible;

import java.util.Collection;

import org.json.JSONArray;

/**
 * A JSON array built from strings or models, in the order they are added.
 */
public class StringList {
    public final JSONArray items = new JSONArray();

    public void add(String item) {
        items.put(item);
    }

    public void add(JsonConvertible item) {
        items.put(item.toJson());
    }

    public void addAll(Collection<String> collection) {
        for (String item : collection) {
            items.put(item);
        }
    }
}
