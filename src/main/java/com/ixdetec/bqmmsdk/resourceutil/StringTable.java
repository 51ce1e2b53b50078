package com.ixdetec.bqmmsdk.resourceutil;

/**
 * The string table under the name the store list uses.
 */
public final class StringTable {

  public static final class Texts extends StringIds {
  }
}
