/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn.a;

/**
 * Utils: only the kinds of file a profile refers to.
 */
public class v {

    /** FileType */
    public enum a_2 {
        CA_CERTIFICATE, CLIENT_CERTIFICATE, KEYFILE, TLS_AUTH_FILE, PKCS12, CRL_FILE, USERPW_FILE
    }
}
