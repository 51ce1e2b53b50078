package com.valnezo.account.profile;

/**
 * The user's gender as the auth request sends it: 1 male, 2 female.
 */
public enum Gender {
	MALE(1), FEMALE(2);

	private final int code;

	Gender(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
