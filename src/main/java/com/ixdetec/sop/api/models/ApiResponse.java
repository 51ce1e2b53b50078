package com.ixdetec.sop.api.models;

import java.util.List;

/**
 * The open API's envelope: code, message, the raw body, and the single item ("data") or the list
 * ("data_list") parsed into T, with the expiry and next update time the server hands along.
 */
public class ApiResponse<T> extends BaseModel {
    private static final long serialVersionUID = 1L;
    private Integer code;
    private String message;
    private String body;
    private T data;
    private List<T> dataList;
    private long expiresIn;
    private long nextUpdateTime;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The whole JSON text of the answer.
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public long getNextUpdateTime() {
        return nextUpdateTime;
    }

    public void setNextUpdateTime(long nextUpdateTime) {
        this.nextUpdateTime = nextUpdateTime;
    }
}
