/*
 * Parses one result object into final fields through JsonWrapper. Missing numbers default to 0,
 * and the nested promotion and ad are built by their own PARSER readers. getDimensions reports the
 * parsed width and height to whatever sizes items through Sizable.
 */
package com.valnezo.sdk2.promotion.model.api;

import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.app.promotion.data.model.AdInfo;
import com.valnezo.common.model.Sizable;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

/**
 * One result of the promotion search and trending lists. Types 0, 1 and 3 are GIFs to send; type
 * 2 is a promotion, with its promotion and ad.
 */
public class GifInfo implements Sizable {
    public final int type;
    public final String guid;
    public final String text;
    public final String code;
    public final String thumb;
    public final String gifThumb;
    public final String main;
    public final int width, height;
    public final String md5;
    public final int classify;
    /**
     * "1" for an animated image.
     */
    public final String animated;
    public final long fsize;
    public final PromotionInfo promotion;
    public final AdInfo ad;

    public GifInfo(JSONObject o) {
        JsonWrapper object = new JsonWrapper(o);
        type = object.getInt("type", 0);
        guid = object.getString("guid");
        text = object.getString("text");
        code = object.getString("code");
        thumb = object.getString("thumb");
        // Read from the JSON key gif_thumb, which differs from the field name.
        gifThumb = object.getString("gif_thumb");
        main = object.getString("main");
        width = object.getInt("width", 0);
        height = object.getInt("height", 0);
        md5 = object.getString("md5");
        classify = object.getInt("classify", 0);
        // Kept as the raw string from is_animated, not turned into a boolean.
        animated = object.getString("is_animated");
        // Read as a long, so sizes beyond the int range are kept. A missing key gives 0.
        fsize = object.getLong("fsize", 0L);
        promotion = object.get("promotion", PromotionInfo.PARSER);
        ad = object.get("ad", AdInfo.PARSER);
    }

    @Override
    public void getDimensions(int[] sizes) {
        // The caller passes an array of at least two elements: index 0 gets width and index 1 gets
        // height. For example, JSON without size keys yields {0, 0}.
        sizes[0] = width;
        sizes[1] = height;
    }
}
