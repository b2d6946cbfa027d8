package com.dravaria.link.probe;

/**
 * Packet key and authenticator salt shared with the licence server. None is provisioned to this
 * build, so both are empty: packets go unencrypted and the authenticator is the plain MD5.
 */
final class PacketKeys {
    static final byte[] key = new byte[0];
    static final byte[] salt = new byte[0];

    private PacketKeys() {
    }
}
