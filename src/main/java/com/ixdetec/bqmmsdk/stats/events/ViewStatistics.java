/*
 * Holds two ChunkedEventLog instances, one for stickers and one for GIFs, that tally how often
 * each key is seen and turn the tallies into counted events through EventManager.
 */
package com.ixdetec.bqmmsdk.stats.events;

import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.sop.log.ChunkedEventLog;

import java.util.HashMap;

public final class ViewStatistics {
    public static final ChunkedEventLog stickerViewCounter = new ChunkedEventLog("view_sticker", 100) {
        private HashMap<String, Integer> counts = new HashMap<>();

        protected final void onEvent(String event) {
            Integer count = counts.get(event);
            if (count == null)
                count = 0;
            counts.put(event, count + 1);
        }

        // The map is emptied before the base class sends its pending chunks, so only keys passed
        // to onEvent during that call are reported. Each key becomes one viewEmoji event, with the
        // key as emoji code and its tally as count.
        protected final void sendPendingChunks() {
            counts.clear();
            super.sendPendingChunks();
            for (String key : counts.keySet()) {
                BQMMEventParam param = new BQMMEventParam();
                param.setEmojiCode(key);
                param.setCount(counts.get(key));
                EventManager.countEventWithParam("viewEmoji", param);
            }
        }
    };

    public static final ChunkedEventLog gifViewCounter = new ChunkedEventLog("view_gif", 100) {
        private HashMap<String, Integer> counts = new HashMap<>();

        protected final void onEvent(String event) {
            Integer count = counts.get(event);
            if (count == null)
                count = 0;
            counts.put(event, count + 1);
        }

        // Same flow as the sticker counter, reported as viewGIF with the key as gif id.
        protected final void sendPendingChunks() {
            counts.clear();
            super.sendPendingChunks();
            for (String key : counts.keySet()) {
                BQMMEventParam param = new BQMMEventParam();
                param.setGifId(key);
                param.setCount(counts.get(key));
                EventManager.countEventWithParam("viewGIF", param);
            }
        }
    };

}
