/*
 * Carries the token string and its lifetime from the token grant; both start null and only the
 * setters set them, so a caller reading expiresIn as an int must check for null first.
 */
package com.ixdetec.sop.api.models.open.modelinfos;

import com.ixdetec.sop.api.models.BaseModel;

/**
 * An access token and its lifetime in seconds, as "/token" grants it.
 */
public class AccessToken extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String accessToken;
    private Integer expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }
}
