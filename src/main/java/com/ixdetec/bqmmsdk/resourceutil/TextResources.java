package com.ixdetec.bqmmsdk.resourceutil;

/**
 * The string table under the name the loading views use.
 */
public final class TextResources {

  public static final class StringIds extends com.ixdetec.bqmmsdk.resourceutil.StringIds {
  }
}
