/*
 * Holds one emoji's metadata and its local file paths. fromJSON fills the server-side fields from
 * a JSONObject. The id, the two local paths and isDefaultEmoji are left at their defaults and must
 * be set afterwards through setters. Through BaseEmoji the class reports itself as a non-web emoji
 * and exposes its image paths and emoji flag.
 */
package com.ixdetec.bqmmsdk.bean;

import com.ixdetec.baseframe.b.a.a;
import com.ixdetec.baseframe.b.a.f;
import com.ixdetec.sop.api.models.open.modelinfos.Tags;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class Emoji implements BaseEmoji, Serializable {

  @f
  private static final long serialVersionUID = -2103118093663091673L;
  /**
   * fromJSON does not read this field, so it stays 0 until setId is called.
   */
  @a
  private int id;
  private String guid;
  private String emoText;
  private String emoCode;
  private String thumbail;
  private String mainImage;
  private List<Tags> tags;
  private String packageId;
  private String pathofImage;
  private String pathofThumb;
  /**
   * Stored as a String rather than a boolean, and fromJSON does not set it, so it stays null until
   * setIsDefaultEmoji is called.
   */
  private String isDefaultEmoji;
  private boolean isEmoji;

  public static long getSerialVersionUID() {
    return serialVersionUID;
  }

  /**
   * Returns null for a null object. For a missing key, optString yields an empty string rather
   * than null, and optBoolean yields false. A sparse object therefore still gives a usable Emoji
   * whose text fields are empty.
   */
  public static Emoji fromJSON(JSONObject origin) {
    if (origin == null) {
      return null;
    }
    Emoji emoji = new Emoji();
    emoji.guid = origin.optString("guid");
    emoji.emoText = origin.optString("emo_text");
    emoji.emoCode = origin.optString("emo_code");
    emoji.thumbail = origin.optString("thumbail");
    emoji.mainImage = origin.optString("main_image");
    emoji.tags = Tags.fromAPI(origin, "tags");
    emoji.packageId = origin.optString("package_id");
    emoji.isEmoji = origin.optBoolean("is_emoji");
    return emoji;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  /**
   * Always false, so every Emoji counts as a non-web emoji, unlike WebEmoji, whose flag can be
   * set.
   */
  @Override
  public boolean isWebEmoji() {
    return false;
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

  public List<Tags> getTags() {
    return tags;
  }

  public void setTags(List<Tags> tags) {
    this.tags = tags;
  }

  public String getPackageId() {
    return packageId;
  }

  public void setPackageId(String packageId) {
    this.packageId = packageId;
  }

  @Override
  public String getPathofImage() {
    return pathofImage;
  }

  public void setPathofImage(String path) {
    pathofImage = path;
  }

  @Override
  public String getPathofThumb() {
    return pathofThumb;
  }

  public void setPathofThumb(String pathofThumb) {
    this.pathofThumb = pathofThumb;
  }

  public String getIsDefaultEmoji() {
    return isDefaultEmoji;
  }

  public void setIsDefaultEmoji(String isDefaultEmoji) {
    this.isDefaultEmoji = isDefaultEmoji;
  }

  @Override
  public boolean isEmoji() {
    return isEmoji;
  }

  public void setIsEmoji(boolean isEmoji) {
    this.isEmoji = isEmoji;
  }
}
