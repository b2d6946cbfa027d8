/*
 * Three password strength levels; valueOfStr matches "WEAK" or "STRONG" ignoring case, and any
 * other text, null included, gives MIDDLE.
 */
package com.selnotro.atwork.infrastructure.model.domain;

public enum PasswordStrength {
    WEAK,
    MIDDLE,
    STRONG;

    public static PasswordStrength valueOfStr(String strMode) {

        if ("WEAK".equalsIgnoreCase(strMode)) {
            return WEAK;

        } else if ("STRONG".equalsIgnoreCase(strMode)) {
            return STRONG;

        } else {
            return MIDDLE;
        }
    }
}
