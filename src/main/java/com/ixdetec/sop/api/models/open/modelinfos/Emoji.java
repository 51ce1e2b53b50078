package com.ixdetec.sop.api.models.open.modelinfos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An emoji as the package service returns it for a package id.
 */
public class Emoji extends Emoticon {
    private static final long serialVersionUID = 1L;

    public static Emoji fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Emoji emoji = new Emoji();
        fill(emoji, json);
        return emoji;
    }
}
