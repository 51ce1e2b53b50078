package com.valnezo.sdk.promotion.parser.gif;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.sticker.model.StickerInfo;
import com.valnezo.sticker.parser.StickerParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the gif array under the name; no array, or an element that is not an object, gives null.
 */
public class GifListParser implements FieldReader<ArrayList<StickerInfo>> {
    @Override
    public ArrayList<StickerInfo> read(JSONObject o, String name) {
        JSONArray array = o.optJSONArray(name);
        if (array == null) {
            return null;
        }
        try {
            return StickerParser.parseStickers(array);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
