package com.valnezo.sdk.model;

/**
 * A GIF picked by the user, handed to the host for sending. Built either from a search result (url,
 * session token, format) or from a sticker (text, cache path, which is its token too, animated flag).
 */
public class DTImage {
    private final String id;
    private String text;
    private String url;
    private String token;
    private String cachePath;
    private final int width;
    private final int height;
    private String format;
    private boolean animated;

    public DTImage(String id, String url, String token, int width, int height, String format) {
        this.id = id;
        this.url = url;
        this.token = token;
        this.width = width;
        this.height = height;
        this.format = format;
        this.animated = "gif".equalsIgnoreCase(format);
    }

    public DTImage(String id, String text, String cachePath, int width, int height, boolean animated) {
        this.id = id;
        this.text = text;
        this.token = this.cachePath = cachePath;
        this.width = width;
        this.height = height;
        this.animated = animated;
        this.format = animated ? "gif" : null;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getCachePath() {
        return cachePath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }

    public boolean isAnimated() {
        return animated;
    }
}
