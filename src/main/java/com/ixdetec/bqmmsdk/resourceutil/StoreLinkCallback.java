/*
 * Caches, under flag 1, the answer to the EmojiApi promotion-link request that
 * EmojiLinkManager.fetchLinkFromStore makes for one key. On success only the first link of the
 * list counts. If it has not expired, it is saved with its end time capped 24 hours ahead and,
 * once begun and non-empty, passed to the listener. An empty list, an expired link or a failed
 * request saves a blank flag-1 record lasting 24 hours instead.
 */
package com.ixdetec.bqmmsdk.resourceutil;

import android.text.TextUtils;
import android.util.Log;

import com.valnezo.store.remote.DataCallback;
import com.ixdetec.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmsdk.manager.EmojiDao;

import java.util.List;

final class StoreLinkCallback extends DataCallback {

  private EmojiLinkManager.LinkResultListener listener;
  private String key;

  StoreLinkCallback(final EmojiLinkManager.LinkResultListener listener,
      final String key) {
    this.listener = listener;
    this.key = key;
  }

  @Override
  public void onFailure(int statusCode, String content) {
    Log.w("Glyphmart", String.valueOf(statusCode) + ' ' + content);
    // The blank record makes tryCachedLink return early for this key until it expires.
    PromotionLink lnk = new PromotionLink(1);
    lnk.setKey(key);
    lnk.setBeginTime(0);
    lnk.setEndTime(System.currentTimeMillis() + 24 * 60
        * 60 * 1000);
    EmojiDao.getInstance().saveObject(lnk);
  }

  @Override
  public void onSuccess(Object response, long localCacheIndex) {
    @SuppressWarnings("unchecked")
    List<PromotionLink> lnks = (List<PromotionLink>) response;
    boolean hit = false;
    if (lnks != null && lnks.size() > 0) {
      PromotionLink lnk = lnks.get(0);
      if (lnk != null) {
        long now = System.currentTimeMillis();
        if (now <= lnk.getEndTime()) {
          hit = true;
          if (lnk.getEndTime() - now > 24 * 60 * 60
              * 1000) {
            lnk.setEndTime(now + 24 * 60 * 60
                * 1000);
          }
          EmojiDao.getInstance().saveObject(lnk);
          if (!TextUtils.isEmpty(lnk.getLink())) {
            if (now > lnk.getBeginTime()) {
              listener.result(lnk, lnk.getIcon());
            }
          }
        }
      }
    }
    if (!hit) {
      PromotionLink lnk = new PromotionLink(1);
      lnk.setKey(key);
      lnk.setBeginTime(0);
      lnk.setEndTime(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
      EmojiDao.getInstance().saveObject(lnk);
    }
  }
}
