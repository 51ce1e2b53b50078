/*
 * Carries one sign-in's tokens, profile fields and extra JSON, all stored by the constructor and
 * never changed after, since no setters exist; AppIdentity keeps one instance as its session.
 */
package com.valnezo.account;

import com.valnezo.account.profile.Gender;

import org.json.JSONObject;

/**
 * Token and profile data for one sign-in, fixed at construction. Nickname, avatar and region
 * getters are package-private and read through AppIdentity.
 */
public final class UserCredentials {

	private String accessToken;
	private String refreshToken;
	private Gender profile;
	private String nickname;
	private String avatarUrl;
	private String region;
	/**
	 * Stored as the same object that was passed in, and getExtras hands out that object, so any
	 * change a caller makes to it shows here.
	 */
	private JSONObject extras;

	/**
	 * No argument is checked, so any of them may be null.
	 */
	public UserCredentials(String accessToken, String refreshToken, Gender profile, String nickname, String avatarUrl, String region,
			JSONObject extras) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.profile = profile;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.region = region;
		this.extras = extras;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final String getRefreshToken() {
		return refreshToken;
	}

	public final Gender getProfile() {
		return profile;
	}

	final String getNickname() {
		return nickname;
	}

	final String getAvatarUrl() {
		return avatarUrl;
	}

	final String getRegion() {
		return region;
	}

	public final JSONObject getExtras() {
		return extras;
	}

}
