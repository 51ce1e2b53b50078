package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.Spanned;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.EmojiSpans;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.span.EmojiSpan;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts the images of downloaded emojis over their "[code]" texts, and the host's unicode emoji
 * drawables over the emoji characters of a text, as the engine's EmojiSpans does.
 */
public class PlaceholderUtil {

    private static final Pattern EMOJI_CODE = Pattern.compile("\\[([^\\[\\]]+)\\]");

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
        int size = (int) paint.getTextSize();
        Matcher matcher = EMOJI_CODE.matcher(text.subSequence(start, start + count));
        while (matcher.find()) {
            List<Emoji> emojis = EmojiDao.getInstance().getEmojisByCode(matcher.group(1));
            String path = emojis.isEmpty() ? null : emojis.get(0).getPathofThumb();
            Bitmap bitmap = path == null || !new File(path).exists() ? null : BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new EmojiSpan(drawable), start + matcher.start(), start + matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        EmojiSpans.drawEmojis(text, start, count, sizeRatio, paint, excludeTypes);
    }
}
