/*
 * Parses the new-emoji count and its timestamp from a JSONObject without throwing, since both keys
 * are read with opt calls or guarded.
 */
package com.ixdetec.sop.api.models.open.modelinfos;

import com.ixdetec.sop.api.models.BaseModel;

import org.json.JSONObject;

/**
 * How many new emojis the store has, and the server's timestamp of that count.
 */
public class NewEmojiTip extends BaseModel {
    private static final long serialVersionUID = 1L;
    private int newEmojiCount;
    private String newEmojiCountTimestamp;

    public static NewEmojiTip fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        NewEmojiTip tip = new NewEmojiTip();
        tip.setNewEmojiCount(json.optInt("newEmojiCount"));
        // The isNull guard yields null for an absent key or JSON null, where optString alone would
        // return an empty string; an absent count reads as 0.
        tip.setNewEmojiCountTimestamp(json.isNull("newEmojiCountTimestamp") ? null
                : json.optString("newEmojiCountTimestamp"));
        return tip;
    }

    public int getNewEmojiCount() {
        return newEmojiCount;
    }

    public void setNewEmojiCount(int newEmojiCount) {
        this.newEmojiCount = newEmojiCount;
    }

    public String getNewEmojiCountTimestamp() {
        return newEmojiCountTimestamp;
    }

    public void setNewEmojiCountTimestamp(String newEmojiCountTimestamp) {
        this.newEmojiCountTimestamp = newEmojiCountTimestamp;
    }
}
