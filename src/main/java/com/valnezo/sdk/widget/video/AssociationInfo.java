package com.valnezo.sdk.widget.video;

import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.visible.DTOutcomeListener;

/**
 * Reports whether a promoted GIF in a result list was shown: its id, the tracking id of its open
 * event, the placement tag and the source (keyword or trending).
 */
public class AssociationInfo implements DTOutcomeListener {
    public final String guid;
    public final String trackId;
    public final String tag;
    public final String source;

    public AssociationInfo(String guid, String trackId, String tag, String source) {
        this.guid = guid;
        this.trackId = trackId;
        this.tag = tag;
        this.source = source;
    }

    @Override
    public void onSuccess() {
        ValnezoCore.logAdEvent(guid, "show", tag, source, trackId);
    }

    @Override
    public void onFailure(int code, String msg) {
        ValnezoCore.logAdEvent(guid, "show_fail", tag, source, trackId);
    }
}
