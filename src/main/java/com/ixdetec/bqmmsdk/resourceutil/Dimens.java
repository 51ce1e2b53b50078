package com.ixdetec.bqmmsdk.resourceutil;

/**
 * The space between the keyboard's page indicator dots, as large as a dot.
 */
public final class Dimens {
  public static final int dotSize = ResourceIds.indicatorSize;
}
