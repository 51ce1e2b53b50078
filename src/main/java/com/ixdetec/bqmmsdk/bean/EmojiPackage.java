/*
 * Holds one emoji package's store and local state, and looks packages up on the store server. The
 * two static finders call the package API with callbacks set to run on the UI thread. They convert
 * each server package into this record and mark it downloaded when the local database already has
 * rows with the same guid. The instance fields are plain data. The keyboard pager reads tab_type,
 * guid, ishaddown and the chat icon fields to decide which page and tab icon a package gets.
 */
package com.ixdetec.bqmmsdk.bean;

import android.content.Context;

import com.ixdetec.baseframe.b.a.a;
import com.ixdetec.baseframe.b.a.f;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.valnezo.executor.TaskCallback;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.api.model.StickerPackage;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.remote.api.PackageApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Emoji package record: a row of the local database (emojis are kept in their own table) and the
 * form the store pages, keyboards and downloads pass around. downstate is "0" not downloaded,
 * "1" downloaded, "2" downloading; downloadpro is the share downloaded (0 to 1), -1 when none.
 */
public class EmojiPackage implements Serializable {

  /**
   * A fixed version id, so a serialized record, such as the one the keyboard pager puts in
   * fragment arguments, is read back as long as the fields stay compatible.
   */
  @f
  private static final long serialVersionUID = 5474120573384744621L;
  @a
  private int id;
  private String guid;
  private String name;
  private String intro;
  private String banner;
  private String cover;
  private String chatIcon;
  /**
   * Path of the chat icon file on the device. The keyboard tab uses it only when the file exists,
   * and otherwise falls back to the remote address in chatIcon.
   */
  private String pathofchatIcon;
  private String copyright;
  private String author;
  private Date createtime;
  private Date updatetime;
  private int displayOrder;
  private String type;
  private String isDefaultPackage;
  /**
   * "0" marks the store tab and "1" a package whose emojis come from preload data. The keyboard
   * pager compares these exact strings, so any other value counts as an ordinary package.
   */
  private String tab_type;
  private int promotion;
  private boolean is_emoji;
  private String recommend_pic;
  private String preload;
  private String authorGUID;
  private String authorName;
  private String authorIcon;
  private String authorDescription;
  private String md5;
  private String restrict_region;
  private String downstate;
  private float downloadpro = -1;
  /**
   * For the built-in unicode package, true makes the keyboard show its face grid instead of the
   * default page.
   */
  private boolean ishaddown;
  private List<Emoji> emojis;

  /**
   * Results of findByGUID: one package, or a message when the server call fails or the server has
   * no such package.
   */
  public interface FindOneCallback {
    void onSuccess(EmojiPackage emojiPackage);

    void onFailure(String message);
  }

  /**
   * Results of findByAuthor; onSuccess may receive an empty list.
   */
  public interface FindManyCallback {
    void onSuccess(List<EmojiPackage> emojiPackages);

    void onFailure(String message);
  }

  /**
   * Fetches the package with its emojis from the store server. A package that is stored locally
   * comes back marked as downloaded. The callback runs on the main thread.
   */
  public static void findByGUID(final Context context, final String guid, final FindOneCallback callback) {
    new PackageApi().getPackage(guid, new ResponseCallback<StickerPackage>(TaskCallback.ExecType.UI) {

      @Override
      protected void onSuccess(StickerPackage data, long expiresInSeconds) {
        // A successful response without a body is reported through onFailure, so the caller still
        // gets a callback.
        if (data == null) {
          callback.onFailure("package " + guid + " not found");
          return;
        }
        List<EmojiPackage> local = EmojiDao.getInstance().getEmojiPackagesByGuid(guid);
        // A null result and an empty list both count as not stored.
        boolean downloaded = local != null && local.size() > 0;
        // The conversion gets the caller's context and the downloaded flag, whereas findByAuthor
        // uses the SDK manager's context.
        callback.onSuccess(DensityUtils.toEmojiPackage(context, data, downloaded));
      }

      @Override
      protected void onFailure(int errorCode, String message) {
        // The numeric error code is dropped; only the message reaches the caller.
        callback.onFailure(message);
      }
    });
  }

  /**
   * Fetches the packages of one author from the store server.
   */
  public static void findByAuthor(String authorGuid, final FindManyCallback callback) {
    // As in findByGUID, the callback runs on the UI thread because of ExecType.UI, and each
    // converted package gets its own local lookup by guid.
    new PackageApi().getPackagesByAuthor(authorGuid, new ResponseCallback<List<StickerPackage>>(TaskCallback.ExecType.UI) {

      @Override
      protected void onSuccess(List<StickerPackage> data, long expiresInSeconds) {
        List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
        // A null body yields an empty list through onSuccess, whereas findByGUID reports a missing
        // body as a failure.
        if (data != null) {
          for (StickerPackage stickerPackage : data) {
            List<EmojiPackage> local = EmojiDao.getInstance().getEmojiPackagesByGuid(stickerPackage.getGuid());
            // Uses the SDK manager's context, because this method takes none from the caller.
            packages.add(DensityUtils.toEmojiPackage(SdkManager.getInstance().getContext(), stickerPackage, local != null && local.size() > 0));
          }
        }
        callback.onSuccess(packages);
      }

      @Override
      protected void onFailure(int errorCode, String message) {
        callback.onFailure(message);
      }
    });
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getIntro() {
    return intro;
  }

  public void setIntro(String intro) {
    this.intro = intro;
  }

  public String getBanner() {
    return banner;
  }

  public void setBanner(String banner) {
    this.banner = banner;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public String getChatIcon() {
    return chatIcon;
  }

  public void setChatIcon(String chatIcon) {
    this.chatIcon = chatIcon;
  }

  public String getPathofchatIcon() {
    return pathofchatIcon;
  }

  public void setPathofchatIcon(String pathofchatIcon) {
    this.pathofchatIcon = pathofchatIcon;
  }

  public String getCopyright() {
    return copyright;
  }

  public void setCopyright(String copyright) {
    this.copyright = copyright;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public Date getCreatetime() {
    return createtime;
  }

  public void setCreatetime(Date createtime) {
    this.createtime = createtime;
  }

  public Date getUpdatetime() {
    return updatetime;
  }

  public void setUpdatetime(Date updatetime) {
    this.updatetime = updatetime;
  }

  public int getDisplayOrder() {
    return displayOrder;
  }

  public void setDisplayOrder(int displayOrder) {
    this.displayOrder = displayOrder;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getIsDefaultPackage() {
    return isDefaultPackage;
  }

  public void setIsDefaultPackage(String isDefaultPackage) {
    this.isDefaultPackage = isDefaultPackage;
  }

  public String getTab_type() {
    return tab_type;
  }

  public void setTab_type(String tab_type) {
    this.tab_type = tab_type;
  }

  public int getPromotion() {
    return promotion;
  }

  public void setPromotion(int promotion) {
    this.promotion = promotion;
  }

  public boolean is_emoji() {
    return is_emoji;
  }

  public void setIs_emoji(boolean is_emoji) {
    this.is_emoji = is_emoji;
  }

  public String getRecommend_pic() {
    return recommend_pic;
  }

  public void setRecommend_pic(String recommend_pic) {
    this.recommend_pic = recommend_pic;
  }

  public String getPreload() {
    return preload;
  }

  public void setPreload(String preload) {
    this.preload = preload;
  }

  public String getAuthorGUID() {
    return authorGUID;
  }

  public void setAuthorGUID(String authorGUID) {
    this.authorGUID = authorGUID;
  }

  public String getAuthorName() {
    return authorName;
  }

  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }

  public String getAuthorIcon() {
    return authorIcon;
  }

  public void setAuthorIcon(String authorIcon) {
    this.authorIcon = authorIcon;
  }

  public String getAuthorDescription() {
    return authorDescription;
  }

  public void setAuthorDescription(String authorDescription) {
    this.authorDescription = authorDescription;
  }

  public String getMd5() {
    return md5;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public String getRestrict_region() {
    return restrict_region;
  }

  public void setRestrict_region(String restrict_region) {
    this.restrict_region = restrict_region;
  }

  public String getDownstate() {
    return downstate;
  }

  public void setDownstate(String downstate) {
    this.downstate = downstate;
  }

  public float getDownloadpro() {
    return downloadpro;
  }

  public void setDownloadpro(float downloadpro) {
    this.downloadpro = downloadpro;
  }

  public boolean isIshaddown() {
    return ishaddown;
  }

  public void setIshaddown(boolean ishaddown) {
    this.ishaddown = ishaddown;
  }

  public List<Emoji> getEmojis() {
    return emojis;
  }

  public void setEmojis(List<Emoji> emojis) {
    this.emojis = emojis;
  }
}
