/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn), which no registry serves, under the
 * obfuscated names the app calls: profile import (core.b_2 parser, core.o profile store), launch
 * (LaunchVPN, core.OpenVPNService) and status callbacks (core.s). The tunnel itself is a plain
 * stand-in: the service asks the profile's remote (the stand-in server's VPN gateway) to open a
 * session and reports the states OpenVPN reports. Only the members the app calls.
 */
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

/**
 * VpnProfile: one imported OpenVPN profile.
 */
public class a_2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String INLINE_TAG = "[[INLINE]]";
    public static final String DISPLAYNAME_TAG = "[[NAME]]";

    private final UUID mUuid = UUID.randomUUID();

    public String mName;
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;

    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;
    public String mPKCS12Filename;
    public String mCrlFilename;

    /** The profile asks for a user name and password (auth-user-pass). */
    public boolean mAuthUserPass;
    public String mUsername;
    public String mPassword;

    /** mAllowedAppsVpn lists the apps kept out of the VPN when true, the only apps in it when false. */
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();

    /** getUUID */
    public UUID apE() {
        return mUuid;
    }

    /** setName: the name the profile is found by (core.o.cd). */
    public void oO(String name) {
        mName = name;
    }

    /** isEmbedded: the value holds the file's content, not its path. */
    public static boolean oU(String data) {
        return data != null && (data.startsWith(INLINE_TAG) || data.startsWith(DISPLAYNAME_TAG));
    }

    /** The content of an embedded value ("[[NAME]]f[[INLINE]]content" gives "content"). */
    public static String getEmbeddedContent(String data) {
        if (data == null || !data.contains(INLINE_TAG)) {
            return data;
        }
        return data.substring(data.indexOf(INLINE_TAG) + INLINE_TAG.length());
    }
}
