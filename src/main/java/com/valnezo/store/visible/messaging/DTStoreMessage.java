/*
 * Holds a chat message as an ordered list of text, emoji and sticker elements. It turns to and
 * from a JSON array of per-element arrays and prints as plain text with the codes in brackets. The
 * add and addAll overrides all route through a check that sets mContainsEmoji when a non-TEXT
 * element is added.
 */
package com.valnezo.store.visible.messaging;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A message made of text, emoji and sticker elements.
 */
public class DTStoreMessage extends ArrayList<DTStoreMessageElement> {
  private boolean mContainsEmoji = false;

  public DTStoreMessage() {
    super();
  }

  public DTStoreMessage(int initialCapacity) {
    super(initialCapacity);
  }

  public JSONArray toJSONArray() {
    final JSONArray jsonArray = new JSONArray();

    for (DTStoreMessageElement element : this) {
      jsonArray.put(element.toJSONArray());
    }

    return jsonArray;
  }

  @Override
  public boolean add(DTStoreMessageElement element) {
    if (element.type != DTStoreMessageElement.Type.TEXT) {
      mContainsEmoji = true;
    }

    return super.add(element);
  }

  @Override
  public void add(int location, DTStoreMessageElement object) {
    if (object.type != DTStoreMessageElement.Type.TEXT) {
      mContainsEmoji = true;
    }

    super.add(location, object);
  }

  @Override
  public boolean addAll(Collection<? extends DTStoreMessageElement> collection) {
    final int len = collection.size();
    // Each item goes through add, so the emoji flag is updated. The result is true whenever the
    // collection is non-empty.
    ensureCapacity(size() + len);
    for (DTStoreMessageElement item : collection) {
      add(item);
    }

    return len != 0;
  }

  @Override
  public boolean addAll(int index, Collection<? extends DTStoreMessageElement> collection) {
    int i = 0;

    final int len = collection.size();
    ensureCapacity(size() + len);
    for (DTStoreMessageElement item : collection) {
      // Items are inserted one by one at successive positions, keeping their order; with index 2,
      // three items land at 2, 3 and 4.
      add(index + i++, item);
    }

    return len != 0;
  }

  /**
   * Scans the current elements and returns true at the first one that is not TEXT; an empty
   * message gives false.
   */
  public boolean containsEmoji() {
    for (DTStoreMessageElement element : this) {
      if (element.type != DTStoreMessageElement.Type.TEXT) {
        return true;
      }
    }
    return false;
  }

  /**
   * A null input or a JSONException gives null. Entries that DTStoreMessageElement cannot parse
   * are skipped, so the message may be shorter than the array.
   */
  public static DTStoreMessage fromJSONArray(JSONArray jsonArray) {
    if (jsonArray != null) {
      try {
        DTStoreMessage message = new DTStoreMessage(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); ++i) {
          DTStoreMessageElement bqmmElement = DTStoreMessageElement.fromJSONArray(jsonArray.getJSONArray(i));
          if (bqmmElement != null) {
            message.add(bqmmElement);
          }
        }

        return message;
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }

    return null;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();

    for (DTStoreMessageElement element : this) {
      element.toString(result);
    }

    return result.toString();
  }
}
