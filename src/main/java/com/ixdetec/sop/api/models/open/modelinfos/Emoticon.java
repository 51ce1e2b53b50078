/*
 * Builds emoji models from org.json objects: fromJSON creates one, fromJSONArray one per array
 * element, and both go through fill, which the Emoji subclass also calls so the two types read the
 * same keys. Every key is optional, so parsing an object never fails on missing fields, and the
 * SerializedName marks name the same keys for Gson.
 */
package com.ixdetec.sop.api.models.open.modelinfos;

import com.google.gson.annotations.SerializedName;
import com.ixdetec.sop.api.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One emoji of a package, as the open API describes it.
 */
public class Emoticon extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String guid;
    @SerializedName("emo_text")
    private String emoText;
    @SerializedName("emo_code")
    private String emoCode;
    private String thumbail;
    @SerializedName("main_image")
    private String mainImage;
    /**
     * Named as the JSON key, so Gson and fill both use package_id without a SerializedName mark.
     */
    private String package_id;
    @SerializedName("is_emoji")
    private boolean isEmoji;
    @SerializedName("display_order")
    private int displayOrder;

    public static Emoticon fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Emoticon emoticon = new Emoticon();
        fill(emoticon, json);
        return emoticon;
    }

    /**
     * Package-private so Emoji can fill its own instance; absent string keys become null through
     * the explicit fallback, an absent is_emoji becomes false and an absent display_order 0, which
     * is why fill declares no JSONException.
     */
    static void fill(Emoticon emoticon, JSONObject json) {
        emoticon.setGuid(json.optString("guid", null));
        emoticon.setEmoText(json.optString("emo_text", null));
        emoticon.setEmoCode(json.optString("emo_code", null));
        emoticon.setThumbail(json.optString("thumbail", null));
        emoticon.setMainImage(json.optString("main_image", null));
        emoticon.setPackage_id(json.optString("package_id", null));
        emoticon.setIsEmoji(json.optBoolean("is_emoji"));
        emoticon.setDisplayOrder(json.optInt("display_order"));
    }

    /**
     * Returns null, not an empty list, for a null array and keeps the array's order; an element
     * that is not a JSON object makes getJSONObject throw and ends the whole parse. Elements are
     * built with this class's fromJSON, so they are plain Emoticon instances, never Emoji.
     */
    public static List<Emoticon> fromJSONArray(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<Emoticon> emoticons = new ArrayList<Emoticon>();
        for (int i = 0; i < array.length(); i++) {
            emoticons.add(fromJSON(array.getJSONObject(i)));
        }
        return emoticons;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEmoText() {
        return emoText;
    }

    public void setEmoText(String emoText) {
        this.emoText = emoText;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
    }

    public String getThumbail() {
        return thumbail;
    }

    public void setThumbail(String thumbail) {
        this.thumbail = thumbail;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public boolean getIsEmoji() {
        return isEmoji;
    }

    public void setIsEmoji(boolean isEmoji) {
        this.isEmoji = isEmoji;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
