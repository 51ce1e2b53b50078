/*
 * Turns a BQMMEventParam into a map holding only its set fields, and stores events once an open id
 * is available. EventReporter.recordCount uses toMap to build event parameters, and
 * EventReporter.writeRecord calls submit. submit attaches the open id that EventReporter.upload
 * later groups events by.
 */
package com.ixdetec.bqmmsdk.event.upload;

import android.text.TextUtils;

import com.valnezo.a.promotion.OpenIdCallback;
import com.valnezo.sdk.ValnezoCore;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.HashMap;

public class EventSubmitter {

    /**
     * Assigned from EmojiDataManager inside each submit callback.
     */
    private EmojiDataManager localStore;

    /**
     * Only null and "" count as blank; whitespace-only strings are kept.
     */
    private static boolean isBlank(String obj) {
        return obj == null || obj.equals("");
    }

    public static HashMap<String, ?> toMap(BQMMEventParam bqmmEventParam) {
        // A field is left out when it is unset: -1 for index, promotion and count; below 0 for
        // play time and fullscreen; null or "" for most strings; only null for the last three. For
        // example, a count of 1 and an emojiId of "x", with everything else unset, gives {count=1,
        // emojiId=x}.
        HashMap<String, Object> eventParam = new HashMap<>();
        // If a getter throws, the error is printed and the map is returned with the keys added so
        // far.
        try {
            if (bqmmEventParam.getIndex() != -1) {
                eventParam.put("index", bqmmEventParam.getIndex());
            }

            if (!isBlank(bqmmEventParam.getDuration())) {
                eventParam.put("duration", bqmmEventParam.getDuration());
            }

            if (!isBlank(bqmmEventParam.getEmojiCode())) {
                eventParam.put("emojiCode", bqmmEventParam.getEmojiCode());
            }

            if (!isBlank(bqmmEventParam.getEmojiId())) {
                eventParam.put("emojiId", bqmmEventParam.getEmojiId());
            }

            if (!isBlank(bqmmEventParam.getIsNew())) {
                eventParam.put("isNew", bqmmEventParam.getIsNew());
            }

            if (!isBlank(bqmmEventParam.getPackageId())) {
                eventParam.put("packageId", bqmmEventParam.getPackageId());
            }


            if (bqmmEventParam.getPromotion() != -1) {
                eventParam.put("promotion", bqmmEventParam.getPromotion());
            }

            if (!isBlank(bqmmEventParam.getCategoryId())) {
                eventParam.put("categoryId", bqmmEventParam.getCategoryId());
            }

            if (!isBlank(bqmmEventParam.getUnicodeString())) {
                eventParam.put("unicodeString", bqmmEventParam.getUnicodeString());
            }

            if (!isBlank(bqmmEventParam.getKeyword())) {
                eventParam.put("keyword", bqmmEventParam.getKeyword());
            }

            if (!isBlank(bqmmEventParam.getGifId())) {
                eventParam.put("gifId", bqmmEventParam.getGifId());
            }

            if (bqmmEventParam.getCount() != -1) {
                eventParam.put("count", bqmmEventParam.getCount());
            }

            // Session id, play time and video detail URL use snake_case keys, while the rest use
            // camelCase.
            if (!TextUtils.isEmpty(bqmmEventParam.getSessionId())) {
                eventParam.put("session_id", bqmmEventParam.getSessionId());
            }
            if (bqmmEventParam.getPlayTime() > -1) {
                eventParam.put("play_time", bqmmEventParam.getPlayTime());
            }
            if (bqmmEventParam.getFullscreen() > -1) {
                eventParam.put("fullScreen", bqmmEventParam.getFullscreen());
            }
            if (bqmmEventParam.getVideoDetailUrl() != null) {
                eventParam.put("video_detail_url", bqmmEventParam.getVideoDetailUrl());
            }
            if (bqmmEventParam.getUrl() != null) {
                eventParam.put("url", bqmmEventParam.getUrl());
            }
            if (bqmmEventParam.getType() != null) {
                eventParam.put("type", bqmmEventParam.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventParam;
    }

    public void submit(final BQMMEvent event) {
        // The event is saved only inside the callback, after its open id is set, so a callback
        // that never runs leaves the event unstored.
        ValnezoCore.requestOpenId(new OpenIdCallback() {
            @Override
            public void onOpenId(String openId) {
                event.setOpen_id(openId);
                localStore = EmojiDataManager.getInstance();
                localStore.saveEvent(event);
            }
        });
    }
}
