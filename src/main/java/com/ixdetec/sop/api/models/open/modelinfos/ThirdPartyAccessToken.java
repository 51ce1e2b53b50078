package com.ixdetec.sop.api.models.open.modelinfos;

/**
 * A token granted through a third-party platform, with the app id and secret it stands for.
 */
public class ThirdPartyAccessToken extends AccessToken {
    private static final long serialVersionUID = 1L;
    private String appId;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
