package com.privenex.lockeye.util;

import android.util.Patterns;

/**
 * An unset setting arrives as null or empty, and is never valid.
 */
public class InputValidator {
    public static boolean isPhoneNumber(String value) {
        return value != null && Patterns.PHONE.matcher(value).matches();
    }

    public static boolean isEmailAddress(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
