/*
 * Keeps one promotion as a flat record, and fromJSON builds one from a JSON object. The builder
 * reads the link fields directly. It packs all text and video details into a single JSON array
 * string in tip, in the fixed order the class comment lists, so each detail sits at a known index.
 */
package com.ixdetec.bqmmsdk.bean;

import com.ixdetec.baseframe.b.a.a;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A promotion attached to a sticker code. type 1 comes from the store server, 2 from the open
 * API. tip is a JSON array: button text, message text, video title, video author name, video
 * author icon, video description, video width, video height, video detail url.
 */
public class PromotionLink {

  @a
  private int id;
  private int type;
  private String key;
  private String link;
  private String linkType;
  private String icon;
  private String tip;
  private long beginTime;
  private long endTime;

  /**
   * An empty record, to be filled through the setters.
   */
  public PromotionLink() {
  }

  public PromotionLink(int type) {
    this.type = type;
  }

  /**
   * key and type come from the caller, not from the JSON. Missing string fields become empty
   * strings, since optString defaults to "" in org.json.
   */
  public static PromotionLink fromJSON(JSONObject object, String key, int type) {
    PromotionLink link = new PromotionLink(type);
    link.key = key;
    link.link = object.optString("promotion_url");
    link.linkType = object.optString("promotion_type");
    link.icon = object.optString("promotion_icon");
    // Both times default to 0 when absent: beginTime states the default explicitly, and optLong's
    // own default gives the same value for endTime.
    link.beginTime = object.optLong("promotion_begin_time", 0);
    link.endTime = object.optLong("promotion_end_time");
    JSONArray tip = new JSONArray();
    JSONArray texts = object.optJSONArray("promotion_text_list");
    // Without a text list, both texts are empty strings. optString also returns "" for an index
    // past the end of the list, so a one-item list leaves the message text empty.
    tip.put(texts != null ? texts.optString(0) : "");
    tip.put(texts != null ? texts.optString(1) : "");
    tip.put(object.optString("promotion_video_title"));
    tip.put(object.optString("promotion_video_author_name"));
    tip.put(object.optString("promotion_video_author_icon"));
    tip.put(object.optString("promotion_video_description"));
    // Width and height are stored as -1 when the JSON lacks them, which marks them as absent.
    tip.put(object.optInt("promotion_video_width", -1));
    tip.put(object.optInt("promotion_video_height", -1));
    tip.put(object.optString("promotion_video_detail_url"));
    // tip always holds nine entries, whatever fields are missing.
    link.tip = tip.toString();
    return link;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public String getLinkType() {
    return linkType;
  }

  public void setLinkType(String linkType) {
    this.linkType = linkType;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getTip() {
    return tip;
  }

  public void setTip(String tip) {
    this.tip = tip;
  }

  public long getBeginTime() {
    return beginTime;
  }

  public void setBeginTime(long beginTime) {
    this.beginTime = beginTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }
}
