/*
 * Plain serializable record of one store category and its packages, with getters and setters only.
 */
package com.ixdetec.bqmmsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A store category with its packages, as the store list shows it.
 */
public class PackageCategoryBean implements Serializable {

  /**
   * A fixed version id, so serialized categories stay readable while the fields stay compatible.
   */
  private static final long serialVersionUID = -6203484926046226357L;
  private String guid;
  private String categoryName;
  private String codeField;
  /**
   * A boxed Boolean, so it is null when never set.
   */
  private Boolean active;
  /**
   * Serialized along with the category, which works because EmojiPackage is Serializable.
   */
  private List<EmojiPackage> emojiPackages;

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public String getCodeField() {
    return codeField;
  }

  public void setCodeField(String codeField) {
    this.codeField = codeField;
  }

  public Boolean getActive() {
    return active;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  public List<EmojiPackage> getEmojiPackages() {
    return emojiPackages;
  }

  public void setEmojiPackages(List<EmojiPackage> emojiPackages) {
    this.emojiPackages = emojiPackages;
  }
}
