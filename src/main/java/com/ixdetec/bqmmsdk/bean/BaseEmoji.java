package com.ixdetec.bqmmsdk.bean;

/**
 * What a sticker and a web sticker share for display.
 */
public interface BaseEmoji {

  String getGuid();

  String getPackageId();

  String getMainImage();

  String getPathofImage();

  String getPathofThumb();

  boolean isEmoji();

  boolean isWebEmoji();
}
