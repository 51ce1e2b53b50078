package com.ixdetec.baseframe.model;

import android.text.TextUtils;

/**
 * One GIF of the search and trending lists, as the GIF API returns it, with the session id of the
 * result page it came in.
 */
public class GifImage {

    private String guid;
    private String text;
    private String code;
    private String thumb;
    private String gifThumb;
    private String main;
    private int width;
    private int height;
    private String copyright;
    private String md5;
    private int classify;
    private String packageId;
    private boolean animated;
    private long fileSize;
    private boolean tmpAdGif;
    private String sessionId;

    public String getId() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setGifThumb(String gifThumb) {
        this.gifThumb = gifThumb;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTmpAdGif(boolean tmpAdGif) {
        this.tmpAdGif = tmpAdGif;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The full image, the one that is sent.
     */
    public String getUrl() {
        return main;
    }

    /**
     * The address a receiver loads the GIF from; it travels in the session token.
     */
    public String getPrefix() {
        return TextUtils.isEmpty(main) ? null : main;
    }

    /**
     * A temporary ad GIF, reported apart from the others.
     */
    public boolean isTmp() {
        return tmpAdGif;
    }

    /**
     * "gif" for an animated image, else the extension of its address.
     */
    public String getFormat() {
        if (animated) {
            return "gif";
        }
        if (main != null) {
            int dot = main.lastIndexOf('.');
            if (dot >= 0 && dot > main.lastIndexOf('/')) {
                return main.substring(dot + 1);
            }
        }
        return null;
    }

    /**
     * A list shows the animated thumbnail first, then the still one, then the full image.
     */
    public String getPreferredImageUrl() {
        return gifThumb;
    }

    public String getSecondaryImageUrl() {
        return thumb;
    }

    public String getFallbackImageUrl() {
        return main;
    }

    public boolean needsShowReport() {
        return tmpAdGif;
    }

    public String getTrackingInfo() {
        return sessionId;
    }
}
