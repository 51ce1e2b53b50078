package com.valnezo.sdk.promotion.parser.keyword;

import com.valnezo.app.json.parse.FieldReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "text" of each keyword object in the array under the name. No array, or no keyword,
 * gives null.
 */
public class HotKeywordParser implements FieldReader<List<String>> {
    @Override
    public List<String> read(JSONObject o, String name) {
        JSONArray array = o.optJSONArray(name);
        if (array == null) {
            return null;
        }
        ArrayList<String> keywords = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String text = item != null ? FieldReader.STRING_FIELD.read(item, "text") : null;
            if (text != null) {
                keywords.add(text);
            }
        }
        return keywords.isEmpty() ? null : keywords;
    }
}
