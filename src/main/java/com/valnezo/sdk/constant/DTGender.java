/*
 * Maps this SDK's gender enum to the account library's Gender through its stored code; null input
 * gives null.
 */
package com.valnezo.sdk.constant;

import com.valnezo.account.profile.Gender;

public enum DTGender {
	MALE(1), FEMALE(2);

	private int value;

	private DTGender(int v) {
		value = v;
	}

	public static Gender toLibraryGender(DTGender gender) {
		if (gender == null)
			return null;
		if (gender.value == 1)
			return Gender.MALE;
		if (gender.value == 2)
			return Gender.FEMALE;
		return null;
	}
}
