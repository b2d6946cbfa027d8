/*
 * Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl); see com.sangfor.ssl.SangforAuth.
 */
package com.sangfor.ssl.service.setting;

/**
 * The SDK's session state: the gateway session of the current login.
 */
public final class SystemConfiguration {

    private static final SystemConfiguration INSTANCE = new SystemConfiguration();

    private volatile String sessionId = "";

    private SystemConfiguration() {
    }

    public static SystemConfiguration getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId == null ? "" : sessionId;
    }
}
