package com.dravaria.link.relay;

/**
 * The relay a TLS link goes through: its address, the cookie its handshake carries, and whether
 * the handshake names the real target (no resource id configured) or a resource id.
 */
final class RelayEndpoint {
    private final String host;
    private final int port;
    private final String cookie;
    private final boolean remoteIp;

    RelayEndpoint(String host, int port, String cookie, boolean remoteIp) {
        this.host = host;
        this.port = port;
        this.cookie = cookie;
        this.remoteIp = remoteIp;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    String getCookie() {
        return cookie;
    }

    boolean usesRemoteIp() {
        return remoteIp;
    }
}
