/*
 * Holds one lazily built instance whose map offers the emoticon package API, taken from an
 * ApiClient, and a PackageService under their class names; static methods pass credentials from
 * SdkConfig and send package or emoticon usage reports.
 */
package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;

import com.ixdetec.sop.api.emoticon.callback.EmoticonUsageApi;
import com.ixdetec.sop.api.emoticon.callback.PackageCallbackApi;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.sop.api.sdk.ApiClient;
import com.ixdetec.sop.api.sdk.impl.EmoticonPackageApi;
import com.ixdetec.sop.api.service.impl.PackageService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store pages' server calls: the package API and service by class name, the credentials they
 * send, and the package and emoji usage reports ("show", "download", "view", "send").
 */
public class EmojiSdkReporter {

	private static EmojiSdkReporter instance;
	private final Map<String, Object> apis = new HashMap<String, Object>();

	public synchronized static EmojiSdkReporter getInstance() {
		if (instance == null) {
			instance = new EmojiSdkReporter();
			// The credentials, URL and version are read once, on the first getInstance call, so
			// SdkConfig must be filled before it; later changes do not reach this client.
			ApiClient client = new ApiClient(SdkConfig.getServerConfig().getServerUrl(), SdkConfig.getAppId(),
					SdkConfig.getAppSecret(), SdkConfig.getServerConfig().getApiVersion()) {
				@Override
				protected void init() {
					register(new EmoticonPackageApi());
				}
			};
			instance.apis.put(EmoticonPackageApi.class.getName(), client.getService(EmoticonPackageApi.class.getName()));
			instance.apis.put(PackageService.class.getName(), new PackageService());
		}
		return instance;
	}

	/**
	 * Returns null for any name other than the two class names stored above.
	 */
	public Object getApi(String name) {
		return apis.get(name);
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

	public static void reportPackageEvent(String packageId, String action) {
		PackageCallbackApi.reportPackage(packageId, action);
	}

	/**
	 * Each emoticon is reported with the package it belongs to.
	 */
	public static void reportEmoticonEvent(Context context, String packageId, String action, List<Emoticon> emoticons) {
		// Sets the package id on the caller's own Emoticon objects before the report; a null list
		// throws.
		for (Emoticon emoticon : emoticons) {
			emoticon.setPackage_id(packageId);
		}
		EmoticonUsageApi.reportUsage(action, emoticons);
	}
}
