package com.tang.gnettangsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tang conference SDK: a user of the conference. Type 0 is an app user (named by
 * its user id), 1 a telephone (named by its number). Audio status: 0 none, 1 VoIP, 2/3 VoIP muted,
 * 4 telephone, 5/6 telephone muted. Properties: "isSpeaking", "videoShareStatus".
 */
public class IGNetTangUser {

    private final int userId;
    private final String userName;
    private final long userType;
    private long audioStatus;
    private final Map<String, CGNetTangVariant> properties = new HashMap<>();

    public IGNetTangUser(int userId, String userName, long userType, long audioStatus) {
        this.userId = userId;
        this.userName = userName;
        this.userType = userType;
        this.audioStatus = audioStatus;
    }

    public int getUserID() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserType() {
        return userType;
    }

    public long getAudioStatus() {
        return audioStatus;
    }

    void setAudioStatus(long status) {
        audioStatus = status;
    }

    /** The property's value; null when the user has none of that name. */
    public CGNetTangVariant getProperty(String name) {
        return properties.get(name);
    }

    void setProperty(String name, CGNetTangVariant value) {
        properties.put(name, value);
    }
}
