package com.ixdetec.bqmmsdk.bean;

import com.ixdetec.baseframe.b.a.a;

import java.util.Date;

/**
 * A downloaded image in filesDir/images/<localDirName>/<localFileName>. type is 1 for png and 2
 * for gif; stance is "CACHE" (may be pruned) or "STORAGE" (kept).
 */
public class ImageRecord {

  @a
  private int id;
  private String url;
  private int urlHash;
  private int type;
  private String stance;
  private Date accessTime;
  private String localDirName;
  private String localFileName;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getUrlHash() {
    return urlHash;
  }

  public void setUrlHash(int urlHash) {
    this.urlHash = urlHash;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getStance() {
    return stance;
  }

  public void setStance(String stance) {
    this.stance = stance;
  }

  public Date getAccessTime() {
    return accessTime;
  }

  public void setAccessTime(Date accessTime) {
    this.accessTime = accessTime;
  }

  /**
   * Without a stored name, images of one kind share a folder: "gif" for type 2, else "png".
   */
  public String getLocalDirName() {
    if (localDirName == null) {
      return type == 2 ? "gif" : "png";
    }
    return localDirName;
  }

  public void setLocalDirName(String localDirName) {
    this.localDirName = localDirName;
  }

  /**
   * Without a stored name, the file is named after the url's hash.
   */
  public String getLocalFileName() {
    if (localFileName == null) {
      return Integer.toHexString(urlHash);
    }
    return localFileName;
  }

  public void setLocalFileName(String localFileName) {
    this.localFileName = localFileName;
  }
}
