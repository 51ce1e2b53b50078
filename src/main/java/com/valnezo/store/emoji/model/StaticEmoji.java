/*
 * Description of a still emoji. Ten JSON keys, including text, code and package_id, are read into
 * final fields, and toJson writes them back under the same keys. getIdentifier returns code, not
 * guid as GifEmoji does.
 */
package com.valnezo.store.emoji.model;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

public class StaticEmoji implements ContentData {

    /**
     * Returns null when the field is absent or the nested object cannot be read, printing the
     * exception. EmojiItem uses this path for the "emoji" type.
     */
    public static final FieldReader<StaticEmoji> PARSER = new FieldReader<StaticEmoji>() {
        @Override
        public StaticEmoji read(JSONObject json, String field) {
            if (json.has(field)) {
                try {
                    return new StaticEmoji(json.getJSONObject(field));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    public final String guid;
    public final String thumb;
    public final String main;
    public final int width;
    public final int height;
    public final int classify;
    public final long fsize;
    public final String text;
    public final String code;
    public final String packageId;

    /**
     * Protected, so callers outside subclasses and this package go through PARSER. Absent numbers
     * take defaults of 0 for width, height and classify, and -1 for fsize.
     */
    protected StaticEmoji(JSONObject jsonObject) {
        JsonWrapper json = new JsonWrapper(jsonObject);

        guid = json.getString("guid");
        thumb = json.getString("thumb");
        main = json.getString("main");
        width = json.getInt("width", 0);
        height = json.getInt("height", 0);
        classify = json.getInt("classify", 0);
        fsize = json.getLong("fsize", -1L);
        text = json.getString("text");
        code = json.getString("code");
        packageId = json.getString("package_id");
    }

    @Override
    public JSONObject toJson() {
        JsonBuilder json = new JsonBuilder();
        json.put("guid", guid);
        json.put("thumb", thumb);
        json.put("main", main);
        json.put("width", width);
        json.put("height", height);
        json.put("classify", classify);
        json.put("fsize", fsize);
        json.put("text", text);
        json.put("code", code);
        json.put("package_id", packageId);

        return json.json;
    }

    @Override
    public String getIdentifier() {
        return code;
    }
}
