/*
 * Carries the optional parameters of one emoji-related event: category, package, emoji and gif
 * ids, keyword and emoji text forms, session, video and link data, and five int counters. Each
 * setter stores its argument with no checks, so null strings and negative numbers are kept as
 * given. Getters return exactly what was last set, or the initial value.
 */
package com.ixdetec.sop.api.models.open.forms;

import java.io.Serializable;

/**
 * promotion, index, count, playTime and fullscreen start at -1, so a value never set stays apart
 * from an explicit 0.
 */
public class BQMMEventParam implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized forms readable while fields stay compatible;
     * changing it makes earlier serialized bytes fail to load.
     */
    private static final long serialVersionUID = 2498248783143549690L;
    private String categoryId;
    private String packageId;
    private String emojiId;
    private String duration;
    /**
     * isNew and duration are held as text, not as boolean or number, so callers pass their string
     * form.
     */
    private String isNew;
    private String emojiCode;
    /**
     * Calling setPromotion(-1) cannot be told apart from never calling it, because getPromotion
     * returns -1 in both cases.
     */
    private int promotion = -1;
    private int index = -1;
    private String unicodeString;
    private String keyword;
    private String gifId;
    private int count = -1;
    private String sessionId;
    /**
     * playTime is an int, so a fractional time has to be rounded by the caller before it is set.
     */
    private int playTime = -1;
    private int fullscreen = -1;
    private String videoDetailUrl;
    private String url;
    private String type;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Duration stays text, so setDuration("1500") makes getDuration return "1500", and any parsing
     * to a number is done elsewhere.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getPromotion() {
        return promotion;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getEmojiCode() {
        return emojiCode;
    }

    public void setEmojiCode(String emojiCode) {
        this.emojiCode = emojiCode;
    }

    public String getUnicodeString() {
        return unicodeString;
    }

    public void setUnicodeString(String unicodeString) {
        this.unicodeString = unicodeString;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getGifId() {
        return gifId;
    }

    public void setGifId(String gifId) {
        this.gifId = gifId;
    }

    public int getCount() {
        return count;
    }

    /**
     * Any int is accepted: setCount(0) makes getCount return 0, which differs from the initial -1.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getFullscreen() {
        return fullscreen;
    }

    /**
     * fullscreen is an int rather than a boolean, and no check limits it to two values beyond the
     * -1 start.
     */
    public void setFullscreen(int fullscreen) {
        this.fullscreen = fullscreen;
    }

    public String getVideoDetailUrl() {
        return videoDetailUrl;
    }

    public void setVideoDetailUrl(String videoDetailUrl) {
        this.videoDetailUrl = videoDetailUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
