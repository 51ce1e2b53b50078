/*
 * Plain holder for one promotion's settings, filled through its setters and read through its
 * getters, with no logic of its own. Besides the display texts it carries a link, an icon and
 * video details. endTime can be reached under two names: the ExpireTime accessors read and write
 * the same field, so setting either one changes both.
 */
package com.ixdetec.baseframe.bean;

/**
 * The promotion that a sticker code links to: type 1 opens a page, type 2 plays a video, type 0
 * is none. endTime is when it expires, in epoch milliseconds.
 */
public class Promotion {

    /**
     * Stays 0, the no-promotion type, when it is never set.
     */
    private int type;
    private int platform;
    private String rep;
    private String url;
    private String icon;
    /**
     * Boxed, so it stays null when no end time was given; callers must check it before unboxing.
     */
    private Long endTime;
    private String firstText;
    private String secondText;
    private String videoTitle;
    private String videoAuthorName;
    private String videoAuthorIcon;
    private String videoDescription;
    private int videoWidth;
    private int videoHeight;
    private String videoDetailUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setRep(String rep) {
        this.rep = rep;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * Alias of getEndTime over the same field; for example, after setEndTime(1000L) this returns
     * 1000.
     */
    public Long getExpireTime() {
        return endTime;
    }

    /**
     * Writes endTime, so it overwrites any value set through setEndTime.
     */
    public void setExpireTime(Long expireTime) {
        this.endTime = expireTime;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoAuthorName() {
        return videoAuthorName;
    }

    public void setVideoAuthorName(String videoAuthorName) {
        this.videoAuthorName = videoAuthorName;
    }

    public String getVideoAuthorIcon() {
        return videoAuthorIcon;
    }

    public void setVideoAuthorIcon(String videoAuthorIcon) {
        this.videoAuthorIcon = videoAuthorIcon;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getVideoDetailUrl() {
        return videoDetailUrl;
    }

    public void setVideoDetailUrl(String videoDetailUrl) {
        this.videoDetailUrl = videoDetailUrl;
    }
}
