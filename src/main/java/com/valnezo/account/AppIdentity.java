/*
 * Keeps the app id and key given at construction, plus the signed-in user's session and open id,
 * next to process-wide static info that only init fills in. The static getters return null until
 * init has run. init reads the app label, creates the event log used by EventUploader, and loads
 * or creates a persistent device id in Prefs. The session getters delegate to UserCredentials and
 * return null while no session is set.
 */
package com.valnezo.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.valnezo.account.events.EventUploader;
import com.valnezo.account.holder.Prefs;
import com.valnezo.account.profile.Gender;

import java.util.UUID;

public final class AppIdentity {
	private final String appId;
	private final String appKey;
	private UserCredentials session;
	private String openId;
	
	private static String packageName;
	private static String appName;
	private static String deviceId;

	public AppIdentity(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/**
	 * Init the application information, including appName, packageName and
	 * deviceId.
	 */
	public static void init(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			// The label comes from the label resource id; if the lookup throws, appName stays null
			// and init goes on.
			appName = context.getResources().getString(info.applicationInfo.labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		// The event log used by EventUploader.enqueue and upload is only created here, so init
		// must run before events are queued.
		EventUploader.init(context);

		Prefs prefs = Prefs.getInstance();
		deviceId = prefs.get(Prefs.Key.DEVICE_IDENTITY, null);
		// On the first run a random UUID is stored, so later launches reuse the same id for as
		// long as the prefs entry is kept.
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			prefs.put(Prefs.Key.DEVICE_IDENTITY, deviceId);
		}
		packageName = context.getPackageName();
	}

	public static String getAppName() {
		return appName;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getPackageName() {
		return packageName;
	}

	public final String getAppId() {
		return appId;
	}

	public final String getAppKey() {
		return appKey;
	}

	public final void setSession(UserCredentials credentials) {
		session = credentials;
		// A new session drops the open id in memory, so setOpenId must follow setSession. The
		// value stored under OPEN_ID in Prefs is not cleared.
		this.openId = null;
	}

	public final String getAccessToken() {
		return session == null ? null : session.getAccessToken();
	}

	public final void setOpenId(String id) {
		this.openId = id;
		Prefs prefs = Prefs.getInstance();
		// The id is kept in the field and also persisted to Prefs, but getOpenId reads only the
		// field.
		prefs.put(Prefs.Key.OPEN_ID, openId);
	}

	public final String getRefreshToken() {
		return session == null ? null : session.getRefreshToken();
	}

	public final Gender getProfile() {
		return session == null ? null : session.getProfile();
	}

	public final String getNickname() {
		return session == null ? null : session.getNickname();
	}

	public final String getAvatarUrl() {
		return session == null ? null : session.getAvatarUrl();
	}

	public final String getRegion() {
		return session == null ? null : session.getRegion();
	}

	public final UserCredentials getSession() {
		return session;
	}

	public final String getOpenId() {
		return openId;
	}
}
