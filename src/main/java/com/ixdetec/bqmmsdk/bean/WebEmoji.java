/*
 * Describes a web sticker by its guid, package, image paths, pixel size and animation flag. Unlike
 * Emoji, its isWebEmoji flag can be set and it has no JSON parser, so every field is filled
 * through setters. getPackageId is the only accessor with logic of its own.
 */
package com.ixdetec.bqmmsdk.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class WebEmoji implements BaseEmoji, Serializable {

  private String packageId;
  private String guid;
  private boolean isWebEmoji;
  private String mainImage;
  private String pathofThumb;
  private String pathofImage;
  private boolean isEmoji;
  private int width;
  private int height;
  private boolean is_animated;

  public String getMainImage() {
    return mainImage;
  }

  public void setMainImage(String mainImage) {
    this.mainImage = mainImage;
  }

  public String getPathofThumb() {
    return pathofThumb;
  }

  public void setPathofThumb(String pathofThumb) {
    this.pathofThumb = pathofThumb;
  }

  public String getPathofImage() {
    return pathofImage;
  }

  public void setPathofImage(String pathofImage) {
    this.pathofImage = pathofImage;
  }

  public boolean isWebEmoji() {
    return isWebEmoji;
  }

  public void setWebEmoji(boolean webEmoji) {
    isWebEmoji = webEmoji;
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  /**
   * When packageId is null or empty, it is replaced with the fixed "websticker_main_package"
   * value, and that value is stored. Later calls and serialization therefore see the default too;
   * for example, after setPackageId("") this returns the default and never an empty string.
   */
  public String getPackageId() {
    if (TextUtils.isEmpty(packageId)) {
      packageId = "websticker_main_package";
    }
    return packageId;
  }

  public void setPackageId(String packageId) {
    this.packageId = packageId;
  }

  @Override
  public boolean isEmoji() {
    return isEmoji;
  }

  public void setIsEmoji(boolean isEmoji) {
    this.isEmoji = isEmoji;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public boolean getIs_animated() {
    return is_animated;
  }

  public void setIs_animated(boolean is_animated) {
    this.is_animated = is_animated;
  }
}
