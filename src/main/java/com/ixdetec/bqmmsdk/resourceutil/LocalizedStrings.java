/*
 * Holds the SDK's user-facing texts as plain public fields, one subclass per language filling them
 * in. The fields have no defaults, so any a subclass leaves unset stay null. Callers read the
 * fields directly, so a new text needs a field here and a value in every language's subclass.
 */
package com.ixdetec.bqmmsdk.resourceutil;

/**
 * The SDK's texts in one language; ChineseStrings and EnglishStrings fill them in.
 */
public abstract class LocalizedStrings {
  public String pageLoadFailed;
  public String reload;
  public String clickRefresh;
  public String getPackageInfoFailed;
  public String keyboardInitFailed;
  public String noDataRetry;
  public String loading;
  public String checkNetwork;
  public String download;
  public String downloading;
  public String zeroPercent;
  public String downloadComplete;
  public String downloaded;
  public String downloadedEmojis;
  public String favoriteEmojis;
  public String downloadedEmojiList;
  public String remove;
  public String longPressPreview;
  public String copyright;
  public String serviceTerms;
  public String emojiStore;
  public String myEmojis;
  public String emojiMm;
  public String sort;
  public String done;
  public String dragToSort;
  public String deleting;
  public String notDownloaded;
  public String notEnoughStorage;
  public String author;
  public String tooFrequent;
}
