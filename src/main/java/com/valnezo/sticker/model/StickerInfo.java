/*
 * Plain data holder for one sticker, with no constructor logic, filled only through its setters
 * and read through a subset of getters. Equality and hashing are value-based over fourteen of the
 * sixteen fields, so two stickers that differ only in guid or extra count as the same entry in a
 * HashSet or as the same HashMap key.
 */
package com.valnezo.sticker.model;

/**
 * Sticker fields as filled by StickerParser. extra is not filled by StickerParser.
 */
public class StickerInfo {

    /**
     * Because guid is outside equals and hashCode, changing it does not move an object stored in a
     * hash-based collection.
     */
    private String guid;
    private String text;
    private String code;
    private String thumb;
    private String gifThumb;
    private String main;
    /**
     * width and height are 0 when the source omits them.
     */
    private int width;
    private int height;
    private String copyright;
    private String md5;
    private int classify;
    private String packageId;
    /**
     * True only when the source "is_animated" value reads as exactly "1".
     */
    private boolean animated;
    private long fsize;
    private boolean tmpAdgif;
    /**
     * Like guid, extra can be set on an object already held in a HashSet without changing its
     * hash.
     */
    private String extra;

    public String getGuid() {
        return guid;
    }

    public String getText() {
        return text;
    }

    public String getMain() {
        return main;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isTmpAdgif() {
        return tmpAdgif;
    }

    public String getExtra() {
        return extra;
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

    public void setWidth(int width) {
        this.width = width;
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

    public void setFsize(long fsize) {
        this.fsize = fsize;
    }

    public void setTmpAdgif(boolean tmpAdgif) {
        this.tmpAdgif = tmpAdgif;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Equality compares every field except guid and extra.
     */
    @Override
    public boolean equals(Object o) {
        // Identity returns true before any field is read.
        if (this == o) return true;
        // getClass instead of instanceof means a subclass instance never equals a plain
        // StickerInfo, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        StickerInfo that = (StickerInfo) o;

        // Primitive fields are checked first, and the first mismatch returns false without reading
        // the rest.
        if (width != that.width) return false;
        if (height != that.height) return false;
        if (classify != that.classify) return false;
        if (animated != that.animated) return false;
        if (tmpAdgif != that.tmpAdgif) return false;
        if (fsize != that.fsize) return false;
        // A null field is equal only to a null field.
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        if (thumb != null ? !thumb.equals(that.thumb) : that.thumb != null) return false;
        if (gifThumb != null ? !gifThumb.equals(that.gifThumb) : that.gifThumb != null)
            return false;
        if (main != null ? !main.equals(that.main) : that.main != null) return false;
        if (copyright != null ? !copyright.equals(that.copyright) : that.copyright != null)
            return false;
        if (md5 != null ? !md5.equals(that.md5) : that.md5 != null) return false;
        return packageId != null ? packageId.equals(that.packageId)
                : that.packageId == null;

    }

    /**
     * The hash comes from the same fields that equals compares, so guid and extra do not affect it.
     */
    @Override
    public int hashCode() {
        // A field added here must also be compared in equals, or two equal stickers could produce
        // different hashes.
        return java.util.Objects.hash(text, code, thumb, gifThumb, main, width, height, copyright,
                md5, classify, packageId, animated, fsize, tmpAdgif);
    }
}
