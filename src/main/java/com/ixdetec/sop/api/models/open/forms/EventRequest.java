/*
 * Request model holding a list of BQMMEvent entries together with an SDK mode string.
 */
package com.ixdetec.sop.api.models.open.forms;

import com.ixdetec.sop.api.models.BaseModel;

import java.util.List;

public class EventRequest extends BaseModel {
    private static final long serialVersionUID = 773833114834238895L;
    private List<BQMMEvent> events;
    /**
     * The field keeps its underscore name, and both setSdkMode and setSdk_mode write it, so either
     * setter name fills the same value.
     */
    private String sdk_mode;

    public List<BQMMEvent> getEvents() {
        return events;
    }

    public void setEvents(List<BQMMEvent> events) {
        this.events = events;
    }

    public String getSdkMode() {
        return sdk_mode;
    }

    public void setSdkMode(String sdkMode) {
        this.sdk_mode = sdkMode;
    }

    public void setSdk_mode(String sdkMode) {
        setSdkMode(sdkMode);
    }
}
