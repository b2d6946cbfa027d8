/*
 * Three switch modes; valueOfStr matches "FORCE" or "ENABLED" ignoring case, and any other text,
 * null included, gives DISABLED.
 */
package com.selnotro.atwork.infrastructure.model.domain;

public enum SwitchMode {
    DISABLED,
    ENABLED,
    FORCE;

    public static SwitchMode valueOfStr(String strMode) {
        if ("FORCE".equalsIgnoreCase(strMode)) {
            return FORCE;

        } else if ("ENABLED".equalsIgnoreCase(strMode)) {
            return ENABLED;

        } else {
            return DISABLED;

        }
    }
}
