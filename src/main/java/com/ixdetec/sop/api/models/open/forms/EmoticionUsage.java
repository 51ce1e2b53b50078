/*
 * Holds one emoji usage entry as four strings: an emoji id, an action, the emoji text and a
 * package id. It also carries whatever state BaseModel adds.
 */
package com.ixdetec.sop.api.models.open.forms;

import com.ixdetec.sop.api.models.BaseModel;

/**
 * One usage record of an emoji id, an action and the emoji text, sent in groups through
 * EmoticionUsageRequest.
 */
public class EmoticionUsage extends BaseModel {
    private static final long serialVersionUID = -2040052239439551219L;
    private String emojiId;
    private String action;
    private String emojiText;
    /**
     * package_id is written through setPackage_id, whose name keeps the field's underscore form.
     */
    private String package_id;

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getAction() {
        return action;
    }

    /**
     * The action is stored as free text, and no check limits it to a set of values.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public void setEmojiText(String emojiText) {
        this.emojiText = emojiText;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }
}
