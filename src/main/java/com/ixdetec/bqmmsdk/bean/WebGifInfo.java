/*
 * Serializable record for a GIF: its guid, the guid of its package, its frame count, when it was
 * last visited, and a numeric id.
 */
package com.ixdetec.bqmmsdk.bean;

import com.ixdetec.baseframe.b.a.a;

import java.io.Serializable;

public class WebGifInfo implements Serializable {

  @a
  private int id;
  private String gifGuid;
  private String packageGuid;
  private int gifFrameCount;
  /**
   * A boxed Long, so it stays null until set, whereas the int fields default to 0; unboxing it
   * before setLastVisitTime is called throws NullPointerException.
   */
  private Long lastVisitTime;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Long getLastVisitTime() {
    return lastVisitTime;
  }

  public void setLastVisitTime(Long lastVisitTime) {
    this.lastVisitTime = lastVisitTime;
  }

  public String getGifGuid() {
    return gifGuid;
  }

  public void setGifGuid(String gifGuid) {
    this.gifGuid = gifGuid;
  }

  public String getPackageGuid() {
    return packageGuid;
  }

  public void setPackageGuid(String packageGuid) {
    this.packageGuid = packageGuid;
  }

  public int getGifFrameCount() {
    return gifFrameCount;
  }

  public void setGifFrameCount(int gifFrameCount) {
    this.gifFrameCount = gifFrameCount;
  }
}
