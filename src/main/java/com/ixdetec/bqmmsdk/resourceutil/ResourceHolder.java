package com.ixdetec.bqmmsdk.resourceutil;

public final class ResourceHolder {
  public static LocalizedStrings strings;
  static {
    // lang is never assigned, so ChineseStrings is always chosen.
    Object lang = null;
    if ("Chinese".equals(lang)) {
      strings = new ChineseStrings();
    } else if ("English".equals(lang)) {
      strings = new EnglishStrings();
    } else {
      strings = new ChineseStrings();
    }
  }

  /**
   * The string table under the name the engine's screens use.
   */
  public static final class StringIds extends com.ixdetec.bqmmsdk.resourceutil.StringIds {
  }
}
