/*
 * Serializable holder for three strings, update, dataList and baseUrl, each with a plain getter
 * and setter; nothing is parsed or validated, so any field may be null until it is set.
 */
package com.ixdetec.bqmmsdk.bean;

import com.ixdetec.baseframe.b.a.f;

import java.io.Serializable;

public class KeywordPackage implements Serializable {

  @f
  private static final long serialVersionUID = 3856848005494457818L;
  private String update;
  private String dataList;
  private String baseUrl;

  public String getUpdate() {
    return update;
  }

  public void setUpdate(String update) {
    this.update = update;
  }

  public String getDataList() {
    return dataList;
  }

  public void setDataList(String dataList) {
    this.dataList = dataList;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }
}
