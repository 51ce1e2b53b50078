/*
 * Reads an image descriptor (guid, image string, style and pixel size) from a JSON object; the
 * package-private PARSER serves AdvertItem's promotion_image_info field.
 */
package com.valnezo.app.json.model;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

public class ImageInfo {
    static final FieldReader<ImageInfo> PARSER = new FieldReader<ImageInfo>() {
        @Override
        public ImageInfo read(JSONObject o, String name) {
            if (o.has(name)) {
                try {
                    return new ImageInfo(o.getJSONObject(name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    public final String guid;
    public final String image;
    public final int style;
    public final int width, height;

    public ImageInfo(JSONObject o) {
        JsonWrapper object = new JsonWrapper(o);
        guid = object.getString("guid");
        image = object.getString("image");
        // A missing style falls back to 1, while a missing width or height falls back to 0.
        style = object.getInt("style", 1);
        width = object.getInt("width", 0);
        height = object.getInt("height", 0);
    }
}
