/*
 * Settings a service receives from ApiClient.register: the host, version, app ID and secret, and
 * the shared token manager.
 */
package com.ixdetec.sop.api.sdk;

public interface ApiConfig {

    String getHost();

    void setHost(String host);

    String getVersion();

    void setVersion(String version);

    String getAppId();

    void setAppId(String appId);

    String getAppSecret();

    void setAppSecret(String appSecret);
    
    void setTokenManager(AccessTokenManager tokenManager);
}
