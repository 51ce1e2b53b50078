/*
 * A mutable holder for one store-page download, which EmojiDownloadManager fills in from engine
 * updates and publishes after each one.
 */
package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;

/**
 * A package download as the store pages of this generation start and watch it: the package, the
 * files done out of all, and the state.
 */
public class EmojiDownEntry {

    public enum DownLoadStatus {
        DOWNLOADING, DONE, FAIL
    }

    /**
     * Public and assigned directly by EmojiDownloadManager; null until the first engine update for
     * this entry arrives.
     */
    public DownLoadStatus status;
    private EmoticonPackage emoticonPackage;
    private String name;
    private float progress;
    /**
     * Replaced only by a positive maximum from the engine, so an update with a zero maximum keeps
     * the last known total.
     */
    private float total_size;
    /**
     * Copied onto the converted engine package in EmojiDownloadManager.startDownload before the
     * download begins.
     */
    private String isDefaultPackage;

    public EmoticonPackage getEmoticonPackage() {
        return emoticonPackage;
    }

    public void setEmoticonPackage(EmoticonPackage emoticonPackage) {
        this.emoticonPackage = emoticonPackage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getTotal_size() {
        return total_size;
    }

    public void setTotal_size(float total_size) {
        this.total_size = total_size;
    }

    public String getIsDefaultPackage() {
        return isDefaultPackage;
    }

    public void setIsDefaultPackage(String isDefaultPackage) {
        this.isDefaultPackage = isDefaultPackage;
    }
}
