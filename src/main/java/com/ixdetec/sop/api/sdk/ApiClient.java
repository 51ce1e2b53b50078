/*
 * Base for a service client that holds the host, app credentials and API version and creates one
 * shared token manager. Subclasses register ApiConfig services in init(), and each service
 * receives those settings and that manager.
 */
package com.ixdetec.sop.api.sdk;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiClient {

    private static final String DEFAULT_VERSION = "v1";

    protected String host;

    protected String appId;

    protected String appSecret;

    protected String version;

    private Map<String, ApiConfig> services = new HashMap<String, ApiConfig>();
    
    private AccessTokenManager tokenManager;

    /**
     * <p>
     * 创建一个 API 客户端
     * </p>
     * 
     * @param host
     *            SOP 服务地址
     * @param appId
     *            产品开发者提供的应用 ID
     * @param appSecret
     *            产品开发者提供的应用密码
     */
    public ApiClient(String host, String appId, String appSecret) {
        this(host, appId, appSecret, DEFAULT_VERSION);
    }

    public ApiClient(String host, String appId, String appSecret, String version) {
        // The token manager is created before init() runs, so every registered service gets a
        // non-null one.
        tokenManager = new AccessTokenManager(this);
        this.host = host;
        this.appId = appId;
        this.appSecret = appSecret;
        this.version = version;

        // init() runs inside this constructor, before any subclass field initializer or
        // constructor body.
        init();
    }

    protected abstract void init();

    public final ApiConfig getService(String serviceName) {
        return services.get(serviceName);
    }

    protected final void register(ApiConfig config) {
        config.setAppId(appId);
        config.setAppSecret(appSecret);
        config.setHost(host);
        config.setVersion(version);
        config.setTokenManager(tokenManager);
        // Services are keyed by fully qualified class name, which getService must be given; a
        // second instance of one class replaces the first.
        services.put(config.getClass().getName(), config);
    }
}
