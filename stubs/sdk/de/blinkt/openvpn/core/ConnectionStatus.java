/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NONETWORK,
    LEVEL_NOTCONNECTED,
    LEVEL_START,
    LEVEL_AUTH_FAILED,
    UNKNOWN_LEVEL
}
