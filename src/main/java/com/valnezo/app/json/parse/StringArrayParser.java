/*
 * Converts a whole JSONArray to a typed array of equal length; STRING_PARSER leaves JSON-null
 * elements null, and any element getString rejects is logged and stays null too.
 */
package com.valnezo.app.json.parse;

import org.json.JSONArray;

public interface StringArrayParser<T> {
    T[] parse(JSONArray array);

    StringArrayParser<String> STRING_PARSER = new StringArrayParser<String>() {
        @Override
        public String[] parse(JSONArray array) {
            int n = array.length();
            String[] result = new String[n];

            for (int i = 0; i < n; ++i) {
                try {
                    if (!array.isNull(i)) result[i] = array.getString(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    };
}
