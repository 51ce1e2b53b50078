/*
 * Collects the "text" values of the objects in the JSON array under the response key into a list
 * of strings, returning null instead of an empty list when none are found or parsing fails.
 */
package com.valnezo.api.parse.list;

import com.valnezo.sdk.cache.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StringListParser extends ApiResponse<List<String>> {

    private static List<String> parseStrings(JSONObject response, String name) {
        try {
            JSONArray array = response.getJSONArray(name);
            ArrayList<String> dict = new ArrayList<String>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, and the catch below then
                // discards the whole list, not just that element.
                JSONObject object = array.getJSONObject(i);
                if (object.has("text") && !object.isNull("text")) {
                    String text = object.optString("text");
                    if (text != null) {
                        dict.add(text);
                    }
                }
            }
            // For example [{"text":"a"},{"id":1}] gives ["a"], while [{"id":1}] gives null.
            if (dict.size() > 0) {
                return dict;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final List<String> constructFromObject(JSONObject response, String responseKey) {
        return parseStrings(response, responseKey);
    }
}
