package com.valnezo.sdk.events;

import com.valnezo.sdk.codec.gif.GifUtil;

/**
 * One logged event waiting for upload: the app, the user's open id and the event JSON.
 */
public class EventRecord extends GifUtil {

    public EventRecord(String appId, String openId, String payload) {
        super(appId, openId, payload);
    }

    public String getAppId() {
        return getPath();
    }

    public String getOpenId() {
        return getName();
    }

    public String getPayload() {
        return getExtension();
    }
}
