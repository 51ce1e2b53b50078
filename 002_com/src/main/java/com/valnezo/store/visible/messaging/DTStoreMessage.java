/*
 * Represents a message as an ordered list of elements that converts to and from a JSON array of
 * element arrays and renders as plain text. Every insertion path goes through the two overridden
 * add methods, which maintain a flag that becomes true once any non-TEXT element is added.
 * fromJSONArray delegates each entry to DTStoreMessageElement.fromJSONArray, and toString asks
 * each element to append itself to one shared builder.
 */
package com.valnezo.store.visible.messaging;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 这个类代表一条DTStore消息。
 * <p>
 * 一条消息由若干{@link DTStoreMessageElement}组成。
 */

public class DTStoreMessage extends ArrayList<DTStoreMessageElement> {
    /**
     * Set by any non-TEXT element, so stickers count too. Nothing in this class sets it back to
     * false, so removing elements leaves it unchanged.
     */
    private boolean mContainsEmoji = false;

    public DTStoreMessage() {
        super();
    }

    public DTStoreMessage(int capacity) {
        super(capacity);
    }

    public JSONArray toJSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (DTStoreMessageElement e : this) {
            jsonArray.put(e.toJSONArray());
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
    public void add(int index, DTStoreMessageElement element) {
        if (element.type != DTStoreMessageElement.Type.TEXT) {
            mContainsEmoji = true;
        }
        super.add(index, element);
    }

    /**
     * Each element goes through add(e) so the emoji flag is updated. The result is true whenever
     * the given collection is non-empty.
     */
    @Override
    public boolean addAll(Collection<? extends DTStoreMessageElement> c) {
        int length = c.size();
        ensureCapacity(size() + length);

        for (DTStoreMessageElement e : c) {
            add(e);
        }

        return length != 0;
    }

    @Override
    public boolean addAll(int index, Collection<? extends DTStoreMessageElement> c) {
        int length = c.size();

        ensureCapacity(size() + length);

        int i = 0;
        for (DTStoreMessageElement e : c) {
            // Offsets by a running counter so the inserted block keeps its order: inserting [a, b]
            // at index 3 puts a at 3 and b at 4.
            add(index + (i++), e);
        }

        return length != 0;
    }

    public boolean containsEmoji() {
        return mContainsEmoji;
    }

    /**
     * Returns null for null input or when any entry is not an array or cannot be read. Entries
     * that parse to a null element, such as ones shorter than two items, are skipped rather than
     * failing the message.
     */
    public static DTStoreMessage fromJSONArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        try {
            DTStoreMessage m = new DTStoreMessage(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                DTStoreMessageElement e = DTStoreMessageElement.fromJSONArray(jsonArray.getJSONArray(i));
                if (e != null) {
                    m.add(e);
                }
            }
            return m;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Joins the elements' text with no separator, so TEXT "hi" followed by EMOJI "smile" gives
     * "hi[smile]".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (DTStoreMessageElement e : this) {
            e.toString(sb);
        }
        return sb.toString();
    }
}
