/*
 * Description of an animated emoji. Ten JSON keys are read into final fields, and toJson writes
 * them back under the same keys, so reading and then writing keeps the field names. It is
 * identified by guid, while StaticEmoji uses code.
 */
package com.valnezo.store.emoji.model;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

/**
 * 动态图。
 */
public class GifEmoji implements ContentData {

    /**
     * Returns null when the field is absent or the nested object cannot be read; the exception is
     * only printed.
     */
    public static final FieldReader<GifEmoji> PARSER = new FieldReader<GifEmoji>() {
        @Override
        public GifEmoji read(JSONObject json, String field) {
            if (json.has(field)) {
                try {
                    return new GifEmoji(json.getJSONObject(field));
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
    public final String gifThumb;
    public final String md5;
    public final String animated;

    public GifEmoji(JSONObject jsonObject) {
        JsonWrapper json = new JsonWrapper(jsonObject);

        guid = json.getString("guid");
        thumb = json.getString("thumb");
        main = json.getString("main");
        // Absent numbers take the given defaults: 0 for width, height and classify, and -1 for
        // fsize.
        width = json.getInt("width", 0);
        height = json.getInt("height", 0);
        classify = json.getInt("classify", 0);
        fsize = json.getLong("fsize", -1L);
        gifThumb = json.getString("gif_thumb");
        md5 = json.getString("md5");
        // is_animated is kept as a string, not a boolean, and is written back the same way.
        animated = json.getString("is_animated");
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
        json.put("gif_thumb", gifThumb);
        json.put("md5", md5);
        json.put("is_animated", animated);
        return json.json;
    }

    @Override
    public String getIdentifier() {
        return guid;
    }
}
