package com.valnezo.sdk.events;

/**
 * One logged event: the app and open id it belongs to and its JSON text.
 */
public class EventRecord {
    private final String appId;
    private final String openId;
    private final String payload;

    public EventRecord(String appId, String openId, String payload) {
        this.appId = appId;
        this.openId = openId;
        this.payload = payload;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPayload() {
        return payload;
    }
}
