/*
 * Request model pairing a package id with a list of EmoticionUsage entries; each setter stores the
 * reference it is given and each getter returns it unchanged.
 */
package com.ixdetec.sop.api.models.open.forms;

import com.ixdetec.sop.api.models.BaseModel;

import java.util.List;

public class EmoticionUsageRequest extends BaseModel {

    private static final long serialVersionUID = -8651912749415654121L;
    /**
     * Stays null until setPackageId is called.
     */
    private String packageId;
    private List<EmoticionUsage> usages;

    public List<EmoticionUsage> getUsages() {
        return usages;
    }

    public void setUsages(List<EmoticionUsage> usages) {
        this.usages = usages;
    }

    public String getPackageId() {

        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

}
