package com.valnezo.sdk.codec;

import com.ixdetec.baseframe.storage.AdSession;

/**
 * A GIF as it travels in a message: its URL, the session it was picked in and whether it is a
 * temporary ad, encoded into one key.
 */
public class GifEntry extends AdSession {

    public GifEntry(String url, String sessionId, boolean tmp) {
        super(url, sessionId, tmp);
    }

    /**
     * Null when key is not a GIF key.
     */
    public static GifEntry find(String key) {
        AdSession session = AdSession.parse(key);
        if (session == null) {
            return null;
        }
        return new GifEntry(session.getPrefix(), session.getSessionId(), session.isTmp());
    }

    public String getUrl() {
        return getPrefix();
    }

    /**
     * The key the host sends, from which find gives this entry back.
     */
    public String getCachePath() {
        return encode();
    }
}
