/*
 * Resolves emoji codes to Emoji beans. It prefers EmojiDao rows whose image file exists and
 * fetches the rest through EmojiApi. Network results come back through EmojiDataCallback and
 * EmojiDownloader to an inner EmojiListener, which merges them with the local hits. orderEmojis
 * then returns one entry per input code, in input order. The ReportListener getters return fixed
 * colors and sizes.
 */
package com.ixdetec.bqmmsdk.cache;

import android.text.TextUtils;

import com.valnezo.store.remote.api.EmojiApi;
import com.valnezo.sdk.ui.theme.ReportListener;
import com.valnezo.store.session.SessionPayload;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.EmojiListener;
import com.ixdetec.bqmmsdk.manager.WebEmojiListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EmojiLoader implements ReportListener {

    /**
     * Resolves codes to Emoji objects. Codes whose image file is on disk come from the local
     * database; the rest are fetched over the network. An empty list reports only onComplete.
     */
    public static void loadEmojis(List<String> emojiCodes, final WebEmojiListener<Emoji> listener) {
        if (emojiCodes.size() == 0) {
            listener.onComplete();
            return;
        }

        // Only each code's parsed payload is kept. formatCodes keeps the input order and
        // duplicates for the final ordering.
        final List<String> formatCodes = new ArrayList<>(emojiCodes.size());

        for (String code : emojiCodes) {
            SessionPayload formatCode = SessionPayload.parse(code);
            formatCodes.add(formatCode.payload);
        }

        final EmojiDao emojiDao = EmojiDao.getInstance();

        List<Emoji> loaded = new ArrayList<>();
        List<String> noCacheCodes = new ArrayList<>();
        // The HashSet drops duplicates so each code is looked up once, e.g. codes a, b, a give two
        // lookups.
        List<String> loadNeeded = new ArrayList<>(new HashSet<>(formatCodes));

        for (int i = 0, len = loadNeeded.size(); i < len; ++i) {
            String code = loadNeeded.get(i);

            List<Emoji> result = emojiDao.getEmojisByCode(code);
            // Only the first row for a code counts, and only if its image path is non-empty and
            // the file exists. Otherwise the code is fetched from the network.
            if (result != null && result.size() > 0) {
                String localPath = result.get(0).getPathofImage();
                if (!TextUtils.isEmpty(localPath) && (new File(localPath)).exists()) {
                    loaded.add(result.get(0));
                } else {
                    noCacheCodes.add(code);
                }
            } else {
                noCacheCodes.add(code);
            }
        }

        // Every unique code was found locally, so no request is made.
        if (loaded.size() == loadNeeded.size()) {
            listener.onWebEmojisLoaded(orderEmojis(formatCodes, loaded));
            return;
        }

        EmojiApi api = new EmojiApi();
        EmojiListener emojiListener = new EmojiListener() {
            @Override
            public void onEmojisLoaded(List<Emoji> emojis) {
                // Runs later, after loadEmojis has returned, and appends the downloaded emojis to
                // the local hits.
                loaded.addAll(emojis);
                listener.onWebEmojisLoaded(orderEmojis(formatCodes, loaded));
            }

            @Override
            public void onError(Throwable t) {
                // On a network error the listener gets only onComplete, and the local hits are not
                // delivered.
                listener.onComplete();
            }
        };
        api.getEmojisByCodes(noCacheCodes, new EmojiDataCallback(emojiListener));
    }

    /**
     * Matches each code by emoCode with a linear scan. A repeated code yields the same Emoji
     * again, and a code with no match gets a new Emoji carrying only that code. E.g. codes x, y, x
     * with only x loaded give x, a bare y, x.
     */
    private static List<Emoji> orderEmojis(List<String> emojiCodes, List<Emoji> emojis) {
        List<Emoji> ordered = new ArrayList<>();

        for (String code : emojiCodes) {
            boolean found = false;
            for (Emoji emoji : emojis) {
                if (TextUtils.equals(emoji.getEmoCode(), code)) {
                    ordered.add(emoji);
                    found = true;
                    break;
                }
            }
            if (!found) {
                Emoji emoji = new Emoji();
                emoji.setEmoCode(code);
                ordered.add(emoji);
            }
        }

        return ordered;
    }

    @Override
    public int getBackgroundColor() {
        return 0xff2e2e2e;
    }

    @Override
    public int getTextColor() {
        return 0xffffffff;
    }

    @Override
    public int getHeight() {
        return 55;
    }

    @Override
    public int getTextSize() {
        return 19;
    }
}
