package com.valnezo.sdk.constant;

import com.valnezo.base.constant.AuthType;

/**
 * Define the gender of the specific user.
 */
public enum DTGender {
    /** gender: male */
    MALE(1),
    /** gender: female */
    FEMALE(2);

    private int value;

    DTGender(int value) {
        this.value = value;
    }

    /**
     * Returns null for a null gender or any value other than 1 or 2.
     */
    public static AuthType toLibraryGender(DTGender gender) {
        if (gender == null) {
            return null;
        } else if (gender.value == 1) {
            return AuthType.MALE;
        } else if (gender.value == 2) {
            return AuthType.FEMALE;
        } else {
            return null;
        }
    }
}
