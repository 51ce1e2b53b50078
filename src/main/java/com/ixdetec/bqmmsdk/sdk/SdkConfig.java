package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.resourceutil.BQMMConstant;
import com.valnezo.util.ServerOrigin;

/**
 * Process-wide settings of the emoji SDK: the app's credentials (or a third-party platform's),
 * the device and user sent with every request, region and language, and the server to call.
 * The server URL is BQMMConstant.APP_URL, pointed at another origin by ServerOrigin when its
 * setting is given.
 */
public class SdkConfig {

	public static class ServerConfig {

		public String getServerUrl() {
			return ServerOrigin.apply(BQMMConstant.APP_URL);
		}

		public String getApiVersion() {
			return "v1";
		}

		public String getAppId() {
			return appId;
		}
	}

	private static final ServerConfig serverConfig = new ServerConfig();
	private static String appId;
	private static String appSecret;
	private static String appUid;
	private static String platformId;
	private static String platformKey;
	private static String deviceNo;
	private static String osVersion;
	private static String clientType;
	private static String region;
	private static String language;

	public static ServerConfig getServerConfig() {
		return serverConfig;
	}

	public static void setAppCredentials(String id, String secret) {
		appId = id;
		appSecret = secret;
	}

	public static void setThirdPartyCredentials(String id, String key) {
		platformId = id;
		platformKey = key;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getAppSecret() {
		return appSecret;
	}

	public static void setAppUserId(String uid) {
		appUid = uid;
	}

	public static String getAppUid() {
		return appUid;
	}

	public static String getPlatformId() {
		return platformId;
	}

	public static String getPlatformKey() {
		return platformKey;
	}

	public static void setDeviceId(String id) {
		deviceNo = id;
	}

	public static String getDeviceNo() {
		return deviceNo;
	}

	public static void setOsVersion(String version) {
		osVersion = version;
	}

	public static String getOs() {
		return osVersion;
	}

	public static void setClientType(String type) {
		clientType = type;
	}

	public static String getProvider() {
		return clientType;
	}

	public static void setRegion(String value) {
		region = value;
	}

	public static String getRegion() {
		return region;
	}

	public static void setLanguage(String value) {
		language = value;
	}

	public static String getLanguage() {
		return language;
	}
}
