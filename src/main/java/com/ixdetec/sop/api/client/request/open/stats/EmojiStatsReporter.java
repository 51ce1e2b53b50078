package com.ixdetec.sop.api.client.request.open.stats;

import com.ixdetec.sop.api.emoticon.callback.EmoticonUsageApi;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.util.List;

/**
 * Reports an action ("send", "view") on emojis to "/callback/emojis", fire and forget.
 */
public class EmojiStatsReporter {

    public static void report(String action, List<Emoticon> emoticons) {
        EmoticonUsageApi.reportUsage(action, emoticons);
    }
}
