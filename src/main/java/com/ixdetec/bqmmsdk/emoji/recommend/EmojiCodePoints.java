/*
 * Turns a table of Unicode code points into emoji entries. Each element is either one Integer or
 * an int[] sequence, and is converted to a string that becomes an Emoji's code. The table can be
 * replaced at runtime, and createEmojiList reads whichever table is current when it is called.
 */
package com.ixdetec.bqmmsdk.emoji.recommend;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.ArrayList;
import java.util.List;

public class EmojiCodePoints {

  /**
   * Elements may be Integer or int[]; order is kept and repeated values produce repeated entries.
   */
  private static Object[] codePoints = {
      0x1f604, 0x1f601, 0x1f602, 0x1f60c, 0x1f607, 0x1f609, 0x1f60a, 0x1f603,
      0x1f606, 0x1f60d, 0x1f61a, 0x1f618, 0x1f61c, 0x1f61d, 0x1f60b, 0x1f60e,
      0x1f60f, 0x1f636, 0x1f610, 0x1f612, 0x1f633, 0x1f61e, 0x1f61f, 0x1f621,
      0x1f614, 0x1f623, 0x1f616, 0x1f601, 0x1f62e, 0x1f631, 0x1f628, 0x1f630,
      0x1f62f, 0x1f627, 0x1f625, 0x1f62a, 0x1f613, 0x1f62d, 0x1f623, 0x1f637,
      0x1f634, 0x1f480, 0x1f47d, 0x1f648, 0x1f649, 0x1f64a, 0x1f412, 0x1f44f,
      0x1f44d, 0x1f44e, 0x1f44a, 0x1f44c, 0x1f4aa, 0x1f64f, 0x1f647, 0x1f645,
      0x1f46f, 0x1f485, 0x1f444, 0x1f484, 0x1f440, 0x1f49d, 0x1f4b0, 0x1f382,
      0x1f37b, 0x1f368, 0x2615, 0x1f4a9, 0x1f47b, 0x2764, 0x1f494, 0x1f48e,
      0x1f451, 0x1f4a3, 0x1f4a2, 0x1f4a6, 0x1f4a8, 0x1f506, 0x1f3b5, 0x1f48a
  };

  public static void setCodePoints(Object[] newList) {
    codePoints = newList;
  }

  private static String toEmojiString(Object codePoint) {
    // A code point above 0xFFFF, such as 0x1f604, becomes a two-char surrogate pair, while 0x2615
    // becomes a single char.
    if (codePoint instanceof Integer) {
      return new String(Character.toChars((int)codePoint));
    } else if (codePoint instanceof int[]){
      int[] intArray = (int[])codePoint;

      int length = 0;
      char[][] chars = new char[intArray.length][];
      char[] result = null;

      // Sizes the buffer first: for {0x2764, 0x1f494} the lengths are 1 and 2, so the result holds
      // 3 chars.
      for(int index = 0; index < intArray.length; index++) {
        chars[index] = Character.toChars(intArray[index]);
        length += chars[index].length;
      }

      result = new char[length];

      int resultIndex = 0;
      for(char[] charArray: chars){
        for(char theChar: charArray){
          result[resultIndex++] = theChar;
        }
      }

      return new String(result);
    } else {
      // Any other element type gives an emoji with an empty code rather than an exception.
      return "";
    }
  }

  static List<Emoji> createEmojiList() {
    List<Emoji> emojiList = new ArrayList<Emoji>();
    for (Object codePoint : codePoints) {
      Emoji em = new Emoji();
      em.setEmoCode(toEmojiString(codePoint));
      emojiList.add(em);
    }
    return emojiList;
  }
}
