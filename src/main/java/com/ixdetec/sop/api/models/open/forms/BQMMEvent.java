/*
 * Holds one event record as four text fields (timestamp, title, type and a parameter string), plus
 * a key id, an upload flag and an open id. Its setters take camel-case parameters and write them
 * into the snake_case fields, and EventRequest sends these records in batches.
 */
package com.ixdetec.sop.api.models.open.forms;

import com.ixdetec.baseframe.db.annotation.Id;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID; incompatible field changes break reading back
 * instances serialized earlier.
 */
public class BQMMEvent implements Serializable {
    private static final long serialVersionUID = -1397531316103813898L;
    private String timestamp;
    private String event_title;
    private String event_type;
    /**
     * event_param is kept as a single string, and no structure is checked when it is set.
     */
    private String event_param;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getEventType() {
        return event_type;
    }

    public void setEventType(String eventType) {
        this.event_type = eventType;
    }

    public String getEventTitle() {
        return event_title;
    }

    public void setEventTitle(String eventTitle) {
        this.event_title = eventTitle;
    }

    public String getEventParam() {
        return event_param;
    }

    public void setEventParam(String eventParam) {
        this.event_param = eventParam;
    }

    @Id
    private int id;
    private String upload_flag;
    private String open_id;

    public String getOpen_id() {
        return open_id;
    }

    /**
     * setOpen_id keeps the field's underscore form in its name, while the accessors above use
     * camel case.
     */
    public void setOpen_id(String openId) {
        this.open_id = openId;
    }



}
