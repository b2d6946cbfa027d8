package com.selnotro.atwork.infrastructure.model;

import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;

/**
 * Kind of a chat session, stored by ordinal in parcels and as the session's type.
 */
public enum SessionType {

    User,

    Discussion,

    /**
     * A service account (serve-no app).
     */
    Service,

    LightApp,

    Notice,

    Local;

    /**
     * Sessions with an app on the other side.
     */
    public boolean isApp() {
        return Service == this || LightApp == this || Local == this;
    }

    /**
     * The logged-in user always sends as a user, whatever the session.
     */
    public ChatType getFromType() {
        return ChatType.User;
    }

    /**
     * Receiver type of the messages sent in a session of this kind.
     */
    public ChatType getToType() {
        if (Discussion == this) {
            return ChatType.Discussion;
        }
        if (isApp()) {
            return ChatType.App;
        }
        if (Notice == this) {
            return ChatType.System;
        }
        return ChatType.User;
    }
}
