package com.valnezo.sdk2.promotion.json.parsers;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.sdk2.promotion.model.api.GifInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the array under the name as GifInfo; elements that are not objects are left out. No
 * array gives null.
 */
public class ArrayParser implements FieldReader<GifInfo[]> {
    @Override
    public GifInfo[] read(JSONObject o, String name) {
        JSONArray array = o.optJSONArray(name);
        if (array == null) {
            return null;
        }
        ArrayList<GifInfo> gifs = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                gifs.add(new GifInfo(item));
            }
        }
        return gifs.toArray(new GifInfo[gifs.size()]);
    }
}
