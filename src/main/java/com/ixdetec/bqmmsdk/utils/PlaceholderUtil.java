package com.ixdetec.bqmmsdk.utils;

import android.graphics.Paint;
import android.text.Spannable;

import com.ixdetec.bqmmsdk.cache.EmojiSpans;

/**
 * Puts the host's unicode emoji drawables over the emoji characters of a text, as the engine's
 * EmojiSpans does.
 */
public class PlaceholderUtil {

    public static void applySpans(Spannable text, Paint paint) {
        EmojiSpans.drawEmojis(text, paint);
    }

    public static void replaceUnicodeEmoji(Spannable text, Paint paint) {
        EmojiSpans.drawEmojis(text, paint);
    }

    /**
     * Only the count characters from start are looked at; spans of the excluded types keep their
     * characters.
     */
    public static void applyEmojiSpans(Spannable text, int start, int count, float sizeRatio, Paint paint,
            Class[] excludeTypes) {
        EmojiSpans.drawEmojis(text, start, count, sizeRatio, paint, excludeTypes);
    }
}
