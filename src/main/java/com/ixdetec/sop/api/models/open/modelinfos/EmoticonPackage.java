/*
 * Maps one package object of the open API into a model with fromJSON, and a JSON array into a list
 * with fromJSONArray; the package's own emojis go through Emoticon.fromJSONArray and follow its
 * rules. Besides the fields read from JSON, the class carries downstate and downloadpro, which
 * fromJSON never touches and only their setters change. getEmoticions and getEmoticons return the
 * same list reference, so a change made through one shows through the other.
 */
package com.ixdetec.sop.api.models.open.modelinfos;

import com.google.gson.annotations.SerializedName;
import com.ixdetec.sop.api.models.BaseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An emoji package as the open API describes it; emoticions holds its emojis when the answer
 * carries them.
 */
public class EmoticonPackage extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String guid;
    private String name;
    private String banner;
    private String intro;
    private String copyright;
    private String author;
    private Date createtime;
    private Date updatetime;
    @SerializedName("display_order")
    private int displayOrder;
    /**
     * Null when the answer has no emoticions array, empty when the array is present but empty, so
     * callers must tell the two apart.
     */
    private List<Emoticon> emoticions;
    private String type;
    @SerializedName("chat_icon")
    private String chatIcon;
    private String cover;
    private int promotion;
    /**
     * Kept under the JSON key's own name so Gson maps is_emoji without an annotation; fromJSON
     * sets it with optBoolean.
     */
    private boolean is_emoji;
    private String recommend_pic;
    private String preload;
    private String restrict_region;
    private String downstate;
    /**
     * Starts at -1 in every new instance, including those fromJSON builds, and keeps that value
     * until setDownloadpro is called.
     */
    private float downloadpro = -1;

    /**
     * Returns null for a null object; every key except the two dates is read with an opt call, so
     * an absent string becomes null, an absent number 0 and an absent flag false.
     */
    public static EmoticonPackage fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        EmoticonPackage emoticonPackage = new EmoticonPackage();
        emoticonPackage.setGuid(json.optString("guid", null));
        emoticonPackage.setName(json.optString("name", null));
        emoticonPackage.setBanner(json.optString("banner", null));
        emoticonPackage.setIntro(json.optString("intro", null));
        emoticonPackage.setCopyright(json.optString("copyright", null));
        emoticonPackage.setAuthor(json.optString("author", null));
        // isNull is true for an absent key and for JSON null, so either leaves the date null; a
        // present value is read as epoch milliseconds, so 60000 yields a Date one minute after the
        // epoch, and a value getLong cannot read as a number throws JSONException.
        if (!json.isNull("createtime")) {
            emoticonPackage.setCreatetime(new Date(json.getLong("createtime")));
        }
        if (!json.isNull("updatetime")) {
            emoticonPackage.setUpdatetime(new Date(json.getLong("updatetime")));
        }
        emoticonPackage.setDisplayOrder(json.optInt("display_order"));
        // optJSONArray yields null when emoticions is absent or not an array, and
        // Emoticon.fromJSONArray then returns null in turn.
        emoticonPackage.setEmoticions(Emoticon.fromJSONArray(json.optJSONArray("emoticions")));
        emoticonPackage.setType(json.optString("type", null));
        emoticonPackage.setChatIcon(json.optString("chat_icon", null));
        emoticonPackage.setCover(json.optString("cover", null));
        emoticonPackage.setPromotion(json.optInt("promotion"));
        emoticonPackage.setIs_emoji(json.optBoolean("is_emoji"));
        emoticonPackage.setRecommend_pic(json.optString("recommend_pic", null));
        emoticonPackage.setPreload(json.optString("preload", null));
        emoticonPackage.setRestrict_region(json.optString("restrict_region", null));
        return emoticonPackage;
    }

    /**
     * A null array gives null and an empty array an empty list; order is kept, and an element that
     * is not an object throws and discards the whole list.
     */
    public static List<EmoticonPackage> fromJSONArray(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<EmoticonPackage> packages = new ArrayList<EmoticonPackage>();
        for (int i = 0; i < array.length(); i++) {
            packages.add(fromJSON(array.getJSONObject(i)));
        }
        return packages;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public List<Emoticon> getEmoticions() {
        return emoticions;
    }

    public void setEmoticions(List<Emoticon> emoticions) {
        this.emoticions = emoticions;
    }

    /**
     * Same field as getEmoticions under a second name; there is no setter under this name.
     */
    public List<Emoticon> getEmoticons() {
        return emoticions;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChatIcon() {
        return chatIcon;
    }

    public void setChatIcon(String chatIcon) {
        this.chatIcon = chatIcon;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getPromotion() {
        return promotion;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public boolean getIs_emoji() {
        return is_emoji;
    }

    public void setIs_emoji(boolean is_emoji) {
        this.is_emoji = is_emoji;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public void setRecommend_pic(String recommend_pic) {
        this.recommend_pic = recommend_pic;
    }

    public String getPreload() {
        return preload;
    }

    public void setPreload(String preload) {
        this.preload = preload;
    }

    public String getRestrict_region() {
        return restrict_region;
    }

    public void setRestrict_region(String restrict_region) {
        this.restrict_region = restrict_region;
    }

    /**
     * Not read by fromJSON, so it is null after parsing until setDownstate sets it.
     */
    public String getDownstate() {
        return downstate;
    }

    public void setDownstate(String downstate) {
        this.downstate = downstate;
    }

    public float getDownloadpro() {
        return downloadpro;
    }

    public void setDownloadpro(float downloadpro) {
        this.downloadpro = downloadpro;
    }
}
