/*
 * Turns a JSON array of sticker objects into StickerInfo instances. Each known field is copied
 * through the optional getters, so a missing field falls back to that getter's default instead of
 * failing the parse.
 */
package com.valnezo.sticker.parser;

import android.text.TextUtils;

import com.valnezo.sticker.model.StickerInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerParser {

    private static StickerInfo parseSticker(JSONObject json) {
        StickerInfo sticker = new StickerInfo();
        sticker.setGuid(json.optString("guid"));
        sticker.setText(json.optString("text"));
        sticker.setCode(json.optString("code"));
        sticker.setThumb(json.optString("thumb"));
        sticker.setGifThumb(json.optString("gif_thumb"));
        sticker.setMain(json.optString("main"));
        sticker.setWidth(json.optInt("width"));
        sticker.setHeight(json.optInt("height"));
        sticker.setCopyright(json.optString("copyright"));
        sticker.setMd5(json.optString("md5"));
        sticker.setClassify(json.optInt("classify"));
        sticker.setPackageId(json.optString("package_id"));
        // A sticker counts as animated only when is_animated reads as the string "1"; an absent
        // field or any other value gives false.
        sticker.setAnimated(TextUtils.equals(json.optString("is_animated"), "1"));
        sticker.setFsize(json.optLong("fsize"));
        sticker.setTmpAdgif(json.optBoolean("is_tmp_adgif"));

        return sticker;
    }

    /**
     * Keeps the array's order and size. If any element is not a JSON object, getJSONObject throws
     * and no list is returned.
     */
    public static ArrayList<StickerInfo> parseStickers(JSONArray json) throws JSONException {
        ArrayList<StickerInfo> list = new ArrayList<StickerInfo>(json.length());
        for (int i = 0; i < json.length(); i++) {
            StickerInfo sticker = parseSticker(json.getJSONObject(i));
            list.add(sticker);
        }
        return list;
    }
}
