/*
 * Mutable holder for VPN connection values. Its setters return the same instance for chaining, and
 * the public fields stay null or 0 until set.
 */
package com.selnotro.atwork.modules.vpn.model;

public class VpnConfigBuilder {
    public String mUsername;
    public String mPassword;
    public String host;
    /**
     * Holds the integer mAuthType from the settings, unlike the auth type string that
     * applyCredentials parses.
     */
    public int authType;

    public static VpnConfigBuilder create() {
        return new VpnConfigBuilder();
    }

    public VpnConfigBuilder setUsername(String username) {
        mUsername = username;
        return this;
    }

    public VpnConfigBuilder setPassword(String password) {
        mPassword = password;
        return this;
    }

    public VpnConfigBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public VpnConfigBuilder setAuthType(int authType) {
        this.authType = authType;
        return this;
    }
}
