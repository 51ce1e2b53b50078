/*
 * Converts promotion beans to and from JSON, mapping the numeric type to a string name through a
 * two-entry table. parsePromotion reads every field with opt getters, so missing keys give empty
 * strings or zero instead of errors, and toJson writes the same keys back. A type of 1 or 2
 * survives a round trip; any other type is written as "unknown" and read back as 0.
 */
package com.valnezo.promotion;

import android.text.format.DateUtils;

import com.ixdetec.baseframe.bean.Promotion;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionJson {

    /**
     * Maps JSON type names to numeric codes; any name not listed here is parsed as 0.
     */
    private static HashMap<String, Integer> TYPES = new HashMap<>(2);

    static {
        TYPES.put("page", 1);
        TYPES.put("video", 2);
    }

    private static String typeName(int type) {
        // Reverse lookup by scanning the entries; for example 2 gives "video" and 0 gives
        // "unknown".
        for (Map.Entry<String, Integer> ent: TYPES.entrySet()) {
            if (ent.getValue().equals(type)) {
                return ent.getKey();
            }
        }
        return "unknown";
    }

    public static Promotion createDefaultPromotion() {
        Promotion promotion = new Promotion();
        promotion.setType(0);
        // The default expires one day after it is created, in epoch milliseconds.
        promotion.setEndTime(Long.valueOf(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS));
        return promotion;
    }

    public static Promotion parsePromotion(JSONObject obj, String rep, int index) {
        if (obj == null) {
            return null;
        }
        Promotion promotion = new Promotion();
        // For example "video" gives 2, while a missing or unlisted type gives 0.
        promotion.setType(TYPES.containsKey(obj.optString("promotion_type")) ? TYPES.get(obj.optString("promotion_type")): 0);
        promotion.setPlatform(2);
        promotion.setRep(rep);
        promotion.setUrl(obj.optString("promotion_url"));
        promotion.setIcon(obj.optString("promotion_icon"));
        // A missing end time becomes 0.
        promotion.setEndTime(Long.valueOf(obj.optLong("promotion_end_time")));
        JSONArray textArray = obj.optJSONArray("promotion_text_list");
        if (textArray != null) {
            try {
                // Reads only the first two entries; with just one, the first text is kept and the
                // JSONException from index 1 is printed and ignored.
                promotion.setFirstText(textArray.getString(0));
                promotion.setSecondText(textArray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        promotion.setVideoTitle(obj.optString("promotion_video_title"));
        promotion.setVideoAuthorName(obj.optString("promotion_video_author_name"));
        promotion.setVideoAuthorIcon(obj.optString("promotion_video_author_icon"));
        promotion.setVideoDescription(obj.optString("promotion_video_description"));
        promotion.setVideoWidth(obj.optInt("promotion_video_width"));
        promotion.setVideoHeight(obj.optInt("promotion_video_height"));
        promotion.setVideoDetailUrl(obj.optString("promotion_video_detail_url"));
        return promotion;
    }

    public static JSONObject toJson(Promotion promotion) throws JSONException {
        JSONObject obj = new JSONObject();
        // A null promotion yields an empty object; null fields drop their key, since org.json put
        // with a null value removes it.
        if (promotion != null) {
            obj.put("promotion_type", typeName(promotion.getType()));
            obj.put("promotion_url", promotion.getUrl());
            obj.put("promotion_icon", promotion.getIcon());
            obj.put("promotion_end_time", promotion.getEndTime());
            JSONArray textArray = new JSONArray();
            textArray.put(promotion.getFirstText());
            textArray.put(promotion.getSecondText());
            obj.put("promotion_text_list", textArray);
            obj.put("promotion_video_title", promotion.getVideoTitle());
            obj.put("promotion_video_author_name", promotion.getVideoAuthorName());
            obj.put("promotion_video_author_icon", promotion.getVideoAuthorIcon());
            obj.put("promotion_video_description", promotion.getVideoDescription());
            obj.put("promotion_video_width", promotion.getVideoWidth());
            obj.put("promotion_video_height", promotion.getVideoHeight());
            obj.put("promotion_video_detail_url", promotion.getVideoDetailUrl());
        }
        return obj;
    }
}
