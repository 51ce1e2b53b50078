/*
 * Checks that DTStoreMessage parses the host JSON format and writes it back, and how it handles
 * malformed elements.
 */
package com.valnezo.store.visible.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message format hosts send over their own channel: [[value, type], ...] with type 0 text,
 * 1 emoji, 2 sticker; shown as text with the codes in brackets.
 */
@RunWith(RobolectricTestRunner.class)
public class DTStoreMessageTest {

    @Test
    public void jsonRoundTripAndText() throws Exception {
        JSONArray json = new JSONArray("[[\"hi \",0],[\"smile\",1],[\"wave\",2]]");
        DTStoreMessage message = DTStoreMessage.fromJSONArray(json);

        assertEquals(3, message.size());
        assertEquals(DTStoreMessageElement.Type.EMOJI, message.get(1).type);
        assertEquals(DTStoreMessageElement.Type.STICKER, message.get(2).type);
        // Text is copied unchanged, and each emoji or sticker code is wrapped in brackets.
        assertEquals("hi [smile][wave]", message.toString());
        assertTrue(message.containsEmoji());
        // Writing the message back must give exactly the input JSON string.
        assertEquals(json.toString(), message.toJSONArray().toString());
    }

    @Test
    public void malformedElementsAreDroppedOrReadAsText() throws Exception {
        // The element without a type is dropped and the unknown type 7 is read as text, which
        // leaves two elements.
        DTStoreMessage message = DTStoreMessage.fromJSONArray(new JSONArray("[[\"lonely\"],[\"plain\",7],[\"more\",0]]"));

        assertEquals(2, message.size());
        assertEquals(DTStoreMessageElement.Type.TEXT, message.get(0).type);
        assertEquals("plainmore", message.toString());
        assertFalse(message.containsEmoji());
        // An entry that is not an array makes the whole parse return null.
        assertNull(DTStoreMessage.fromJSONArray(new JSONArray("[\"not an element\"]")));
    }
}
