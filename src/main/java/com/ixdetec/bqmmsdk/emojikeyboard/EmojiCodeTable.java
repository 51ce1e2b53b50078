/*
 * Builds the emoji keyboard's list of Emoji beans from a static table of Unicode code points,
 * where each entry is one code point or a sequence of them. getEmojis walks the current table in
 * order and converts each entry to text through codePointToString, while setCodePoints swaps the
 * table that later getEmojis calls read.
 */
package com.ixdetec.bqmmsdk.emojikeyboard;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.ArrayList;
import java.util.List;

public final class EmojiCodeTable {
    // Each entry is a single code point (Integer) or a code point sequence (int[])
    private static Object[] codePoints = {
            0x1F604, 0x1F601, 0x1F602, 0x1F60C, 0x1F607, 0x1F609, 0x1F60A, 0x1F603,
            0x1F606, 0x1F60D, 0x1F61A, 0x1F618, 0x1F61C, 0x1F61D, 0x1F60B, 0x1F60E,
            0x1F60F, 0x1F636, 0x1F610, 0x1F612, 0x1F633, 0x1F61E, 0x1F61F, 0x1F621,
            0x1F614, 0x1F623, 0x1F616, 0x1F601, 0x1F62E, 0x1F631, 0x1F628, 0x1F630,
            0x1F62F, 0x1F627, 0x1F625, 0x1F62A, 0x1F613, 0x1F62D, 0x1F623, 0x1F637,
            0x1F634, 0x1F480, 0x1F47D, 0x1F648, 0x1F649, 0x1F64A, 0x1F412, 0x1F44F,
            0x1F44D, 0x1F44E, 0x1F44A, 0x1F44C, 0x1F4AA, 0x1F64F, 0x1F647, 0x1F645,
            0x1F46F, 0x1F485, 0x1F444, 0x1F484, 0x1F440, 0x1F49D, 0x1F4B0, 0x1F382,
            0x1F37B, 0x1F368, 0x2615, 0x1F4A9, 0x1F47B, 0x2764, 0x1F494, 0x1F48E,
            0x1F451, 0x1F4A3, 0x1F4A2, 0x1F4A6, 0x1F4A8, 0x1F506, 0x1F3B5, 0x1F48A
    };

    /**
     * Stores the given array itself, so later edits to it show up in the next getEmojis call.
     */
    public static void setCodePoints(Object[] codePointList) {
        codePoints = codePointList;
    }

    private static String codePointToString(Object codePoint) {
        if (codePoint instanceof Integer) {
            // Code points above 0xFFFF become a surrogate pair, so 0x1F604 gives two chars while
            // 0x2615 gives one.
            return new String(Character.toChars((Integer) codePoint));
        } else if (codePoint instanceof int[]) {
            int[] codePoints = (int[]) codePoint;
            // The first pass sums each code point's char count to size the result, so a sequence
            // of 0x1F44D and 0x2764 needs 2+1=3 chars.
            int totalSize = 0;
            char[][] chars = new char[codePoints.length][];
            for (int i = 0; i < codePoints.length; ++i) {
                chars[i] = Character.toChars(codePoints[i]);
                totalSize += chars[i].length;
            }
            char[] result = new char[totalSize];
            int index = 0;
            for (char[] c : chars) {
                for (char c1 : c) {
                    result[index++] = c1;
                }
            }
            return new String(result);
        } else {
            // Entries of any other type, including null, yield an empty string rather than
            // failing.
            return "";
        }
    }

    /**
     * Each call builds a new list with one Emoji per entry in table order, so a repeated entry
     * such as 0x1F601 yields two identical emojis.
     */
    public static List<Emoji> getEmojis() {
        List<Emoji> emojis = new ArrayList<Emoji>();
        for (Object codePoint : codePoints) {
            Emoji emoji = new Emoji();
            emoji.setEmoCode(codePointToString(codePoint));
            emojis.add(emoji);
        }
        return emojis;
    }
}
