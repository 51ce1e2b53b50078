package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.sop.api.service.impl.PackageService;

import java.util.HashMap;
import java.util.Map;

/**
 * The services of the store pages by class name, and the credentials they send.
 */
public class SdkContext {

	private static SdkContext instance;
	private final Map<String, Object> services = new HashMap<String, Object>();

	public synchronized static SdkContext getInstance() {
		if (instance == null) {
			instance = new SdkContext();
			instance.services.put(PackageService.class.getName(), new PackageService());
		}
		return instance;
	}

	public Object getService(String name) {
		return services.get(name);
	}

	public static String getAppId() {
		return SdkConfig.getAppId();
	}

	public static String getAppSecret() {
		return SdkConfig.getAppSecret();
	}

	public static String getUserId() {
		return SdkConfig.getAppUid();
	}
}
