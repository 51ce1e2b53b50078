/*
 * Holds one message element, a type and a string value, written to JSON as a two-item array
 * [value, type number]; for example a STICKER "abc" gives ["abc", 2]. Reading it back needs at
 * least two items; extra items are ignored and an unknown type number is read as TEXT.
 */
package com.valnezo.store.visible.messaging;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One element of a message: plain text, an emoji or a sticker.
 */
public class DTStoreMessageElement {
  public final Type type;
  public final String value;

  public DTStoreMessageElement(Type type, String value) {
    this.type = type;
    this.value = value;
  }

  JSONArray toJSONArray() {
    final JSONArray jsonArray = new JSONArray();
    jsonArray.put(value);
    jsonArray.put(type.mIntValue);

    return jsonArray;
  }

  public static DTStoreMessageElement fromJSONArray(JSONArray jsonArray) {
    if (jsonArray != null && jsonArray.length() >= 2) {
      try {
        final String value = jsonArray.getString(0);
        final Type type = Type.fromIntValue(jsonArray.getInt(1));

        return new DTStoreMessageElement(type, value);
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }

    return null;
  }

  /**
   * Text is appended raw; emoji and sticker values are wrapped in brackets, the same "[code]" form
   * the edit view recognises.
   */
  public void toString(StringBuilder builder) {
    if (type == Type.TEXT) {
      builder.append(value);
    } else {
      builder.append('[').append(value).append(']');
    }
  }

  public enum Type {
    TEXT(0), EMOJI(1), STICKER(2);

    Type(int intValue) {
      mIntValue = intValue;
    }

    /**
     * Any number other than 1 or 2, for example 5, maps to TEXT rather than failing.
     */
    public static Type fromIntValue(int intValue) {
      switch (intValue) {
        case 1:
          return EMOJI;

        case 2:
          return STICKER;

        default:
          return TEXT;
      }
    }

    private final int mIntValue;
  }
}
