/*
 * Describes one promotion parsed from JSON: its active window, display limits, texts, colors,
 * icon, caption and open action. shouldShow and recordShown share a preference store keyed by the
 * guid, so a caller checks shouldShow before displaying and calls recordShown afterwards to
 * advance the last-show time and count that later checks read. toJson writes every field under the
 * same key the JSON constructor reads.
 */
package com.valnezo.app.json.model;

import android.content.Context;

import com.valnezo.app.base.JsonConvertible;
import com.valnezo.app.json.parse.ArrayElementReader;
import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.app.promotion.core.model.OpenAction;
import com.valnezo.app.promotion.core.model.PrefKeys;
import com.valnezo.app.promotion.impl.action.DefaultOpenAction;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;
import com.valnezo.util.PrefStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionInfo implements JsonConvertible {
    public static final FieldReader<PromotionInfo> PARSER = new FieldReader<PromotionInfo>() {
        @Override
        public PromotionInfo read(JSONObject o, String name) {
            if (o.has(name)) {
                try {
                    return new PromotionInfo(o.getJSONObject(name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
    /**
     * Reads one element of promotion_text_color: integers pass through, other numbers are
     * truncated, and hex strings are parsed with an optional leading #; null, other types and bad
     * hex all give null.
     */
    private static final ArrayElementReader<Integer> COLOR_PARSER = new ArrayElementReader<Integer>() {
        @Override
        public Integer read(JSONArray array, int i) {
            if (!array.isNull(i)) {
                Object obj = array.opt(i);

                if (obj instanceof Integer) {
                    return (Integer) obj;
                } else if (obj instanceof Number) {
                    return ((Number) obj).intValue();
                } else if (obj instanceof String) {
                    try {
                        String s = (String) obj;
                        // The length test counts the # too: "#ff0000" has length 7, so 0xff0000
                        // gets 0xff000000 added, giving 0xffff0000, while "#80ff0000" has length 9
                        // and keeps its own alpha 0x80 after the cast to int.
                        String digits = s.startsWith("#") ? s.substring(1) : s;
                        // short forms without alpha are made opaque
                        return (int) Long.parseLong(digits, 16) + (s.length() < 8 ? 0xff000000 : 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    };
    public final String guid;
    public final long promotionBeginTime, promotionEndTime;
    public final int showTimes; // run out of times -> drop it
    public final double showIntervals; // run out of intervals -> allow to show (again)
    public final Integer[] textColors = new Integer[2];
    public final String[] textList = new String[2];
    public final String icon;
    public final Caption picInfo;
    public final OpenAction open;
    private final PrefKeys.Key showTimeKey;
    private final PrefKeys.Key showCountKey;

    /**
     * Unbounded placeholder, active from time 0 to Long.MAX_VALUE with unlimited shows, no guid
     * and no preference keys; both text arrays stay all null.
     */
    public PromotionInfo() {
        guid = null;
        promotionBeginTime = 0;
        promotionEndTime = Long.MAX_VALUE;
        showTimes = -1;
        showIntervals = 0;
        icon = null;
        open = null;
        picInfo = null;

        showTimeKey = null;
        showCountKey = null;
    }

    public PromotionInfo(JSONObject o) {
        JsonWrapper object = new JsonWrapper(o);
        guid = object.getString("guid");
        promotionBeginTime = object.getLong("promotion_begin_time", 0L);
        promotionEndTime = object.getLong("promotion_end_time", Long.MAX_VALUE);
        showTimes = object.getInt("show_times", -1);
        showIntervals = object.getDouble("show_intervals", 0.);
        icon = object.getString("promotion_icon");

        object.fillStrings("promotion_text_list", textList);
        object.fillObjects("promotion_text_color", textColors, COLOR_PARSER);

        // A new DefaultOpenAction is passed as the default for promotion_open.
        open = object.getObject("promotion_open", new DefaultOpenAction());
        picInfo = object.get("pic_info", Caption.PARSER);

        // Both keys derive from the guid, with a quote and a one-letter suffix to keep them apart;
        // a null guid becomes the text "null", so every promotion without a guid shares the same
        // two keys.
        showTimeKey = new PrefKeys.Key(guid + '"' + 's');
        showCountKey = new PrefKeys.Key(guid + '"' + 't');
    }

    /**
     * All must hold: now is inside [begin, end), more than showIntervals hours have passed since
     * the last show (1.5 gives 5,400,000 ms), and the count is below showTimes unless that is
     * negative. A never-shown promotion has last time -1, so the interval test passes.
     */
    public boolean shouldShow(Context context) {
        // Same store name as recordShown, so both see the same show time and count.
        PrefStore preferences = new PrefStore("valnezo.api.plus.STATUS.entries", context);
        final long lastShowTime = preferences.getLong(showTimeKey, -1);
        final int showCount = preferences.getInt(showCountKey, 0);
        final long curTime = System.currentTimeMillis();
        // With the default interval 0, any millisecond later than the last show passes; with
        // showTimes 3, the check after three recordShown calls fails on the count.
        return (curTime >= promotionBeginTime && curTime < promotionEndTime
                && (curTime - lastShowTime) > (showIntervals * 3600000)
                && (showTimes < 0 || showCount < showTimes));
    }

    public void recordShown(Context context) {
        PrefStore preferences = new PrefStore("valnezo.api.plus.STATUS.entries", context);
        // The stored count is read and written back plus one, together with the current time that
        // shouldShow measures showIntervals from.
        final int showCount = preferences.getInt(showCountKey, 0);

        preferences.edit()
                .putLong(showTimeKey.name(), System.currentTimeMillis())
                .putInt(showCountKey.name(), showCount + 1)
                .apply();
    }

    @Override
    public JSONObject toJson() {
        JsonBuilder object = new JsonBuilder();
        object.put("guid", guid);
        object.put("promotion_begin_time", Long.valueOf(promotionBeginTime));
        object.put("promotion_end_time", Long.valueOf(promotionEndTime));
        object.put("show_times", showTimes);
        object.put("show_intervals", Double.valueOf(showIntervals));
        object.put("promotion_icon", icon);

        object.putArray("promotion_text_list", textList);
        object.putArray("promotion_text_color", textColors);
        object.put("promotion_open", open);
        object.put("pic_info", picInfo);

        return object.json;
    }
}
