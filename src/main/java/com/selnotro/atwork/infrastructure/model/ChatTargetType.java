/*
 * Names the kind of party a chat addresses, derived from a session type.
 */
package com.selnotro.atwork.infrastructure.model;

import java.io.Serializable;

public enum  ChatTargetType implements Serializable {
    DISCUSSION,
    USER,
    UNKNOWN;

    public static ChatTargetType createFrom(SessionType sessionType) {

        // User maps to USER and Discussion to DISCUSSION; any other value, null included, gives
        // UNKNOWN, because == comparison never dereferences the argument.
        return SessionType.User == sessionType ? ChatTargetType.USER : SessionType.Discussion == sessionType ? ChatTargetType.DISCUSSION : ChatTargetType.UNKNOWN;
    }
}
