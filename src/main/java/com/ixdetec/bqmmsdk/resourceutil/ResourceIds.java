package com.ixdetec.bqmmsdk.resourceutil;

import com.valnezo.sdk.DensityUtils;

/**
 * The keyboard pages' shared state: the page each kind of tab was left on, and the size of the
 * page indicator dots (8 dp).
 */
public final class ResourceIds {
  public static int currentPage = 0;
  public static int selectedPage = 0;
  public static int selectedTab = 0;
  public static int recommendPageIndex = 0;
  public static final int indicatorSize = Math.round(DensityUtils.dpToPxScaled(8.0F));
}
