/*
 * Finds a promotion link for a key, first among the records EmojiDao keeps and otherwise from a
 * remote source, and passes a link that has begun and is not empty to a LinkResultListener. Flag 1
 * tags records from the EmojiApi request, handled by StoreLinkCallback, and flag 2 tags records
 * from PromotionCallback. Each answer is saved with its end time capped 24 hours ahead, and a miss
 * or failure saves a blank record with the same expiry. Loading the class starts a thread that
 * deletes expired records.
 */
package com.ixdetec.bqmmsdk.resourceutil;

import android.text.TextUtils;
import android.util.Log;

import com.valnezo.store.remote.api.EmojiApi;
import com.ixdetec.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.sop.api.net.PromotionCallback;

import java.util.List;

public final class EmojiLinkManager {
  static {
    // The thread is not joined, so class loading does not wait on the cleanup; the two counts are
    // only logged.
    new Thread(new Runnable() {
      @Override
      public final void run() {
        EmojiDao dao = EmojiDao.getInstance();
        Log.d("EmojiLinks", "Found " + dao.countPromotionLinks()
            + " records before cleaning.");
        EmojiDao.getInstance().deleteExpiredPromotionLinks();
        Log.d("EmojiLinks", "Found " + dao.countPromotionLinks()
            + " records after cleaning.");
      }
    }).start();
  }

  public interface LinkResultListener {
    void result(PromotionLink link, String flag);
  }

  public static void fetchLinkFromStore(final String key,
      final LinkResultListener listener) {
    // An unexpired flag-1 record ends the lookup even when it has no link, so a stored blank
    // blocks the request until its end time.
    if (tryCachedLink(key, 1, listener)) {
      return;
    }
    EmojiApi api = new EmojiApi();
    api.getPromotionLinks(key, new StoreLinkCallback(listener, key));
  }

  public static void fetchLinkFromSop(final String key,
      final LinkResultListener listener) {
    if (tryCachedLink(key, 2, listener)) {
      return;
    }
    PromotionCallback.fetchPromotion(key,
        new PromotionCallback() {
          @Override
          public void onResult(PromotionLink link) {
            boolean hit = false;
            if (link != null) {
              long now = System.currentTimeMillis();
              if (now <= link.getEndTime()) {
                hit = true;
                // Caps the cached life: a link ending three days ahead is saved to end 24 hours
                // from now, and the listener receives that same capped object.
                if (link.getEndTime() - now > 24 * 60 * 60 * 1000) {
                  link.setEndTime(now + 24 * 60 * 60 * 1000);
                }
                EmojiDao.getInstance().saveObject(link);
                if (!TextUtils.isEmpty(link.getLink())) {
                  if (now > link.getBeginTime()) {
                    listener.result(link, link.getIcon());
                  }
                }
              }
            }
            if (!hit) {
              PromotionLink lnk = new PromotionLink(2);
              lnk.setKey(key);
              lnk.setBeginTime(0);
              lnk.setEndTime(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
              EmojiDao.getInstance().saveObject(lnk);
            }
          }

          @Override
          public void onFailure() {
            PromotionLink lnk = new PromotionLink(2);
            lnk.setKey(key);
            lnk.setBeginTime(0);
            lnk.setEndTime(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
            EmojiDao.getInstance().saveObject(lnk);
          }
        });
  }

  private static boolean tryCachedLink(final String key, final int flag,
      final LinkResultListener listener) {
    List<PromotionLink> ors = EmojiDao.getInstance().getPromotionLinks(flag,
        key);
    if (ors != null && ors.size() > 0) {
      long now = System.currentTimeMillis();
      PromotionLink or = ors.get(0);
      if (or != null && now < or.getEndTime()) {
        if (now > or.getBeginTime() && !TextUtils.isEmpty(or.getLink())) {
          listener.result(or, or.getIcon());
        }
        return true;
      }
    }
    return false;
  }
}
