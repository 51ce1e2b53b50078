/*
 * Shared state for package download tasks: a public mutable state and two float counters, where
 * progress counts finished requests and max is the number expected.
 */
package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

public class DownloadTask {
    public enum DownloadState {
        WAITING, DOWNLOADING, PAUSE, CANCEL, RESUME, FAIL, DONE
    }

    /**
     * Written by the manager and by subclass handlers; subclasses only count progress while it is
     * DOWNLOADING.
     */
    public DownloadState state;

    protected EmojiPackage emojiPackage;

    private float progress;

    private float max;

    public EmojiPackage getPackage() {
        return emojiPackage;
    }

    public void setPackage(EmojiPackage emojiPackage) {
        this.emojiPackage = emojiPackage;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

}
