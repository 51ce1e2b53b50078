package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;

/**
 * A package download as the detail pages of this generation start and watch it: the package, the
 * files to fetch, the share done and the state.
 */
public class DownloadTask {

    public DownloadState state;
    private EmoticonPackage emoticonPackage;
    private String name;
    private float percent;
    private int totalCount;
    private String type;

    public EmoticonPackage getPackage() {
        return emoticonPackage;
    }

    public void setPackage(EmoticonPackage emoticonPackage) {
        this.emoticonPackage = emoticonPackage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
