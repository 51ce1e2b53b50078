package com.ixdetec.bqmmsdk.resourceutil;

/**
 * The string table under the name the sort and error screens use.
 */
public final class ResourceStrings {

  public static final class Strings extends StringIds {
  }
}
