/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.o;
import de.blinkt.openvpn.core.s;

/**
 * Starts the profile named by its UUID (EXTRA_KEY): asks for the VPN permission when the system
 * wants it, then starts OpenVPNService, and closes.
 */
public class LaunchVPN extends Activity {

    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    private static final int START_VPN_PROFILE = 70;

    private String profileUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileUuid = getIntent().getStringExtra(EXTRA_KEY);
        if (o.cd(this, profileUuid) == null) {
            s.updateStateString("NOPROCESS", "profile not found", ConnectionStatus.LEVEL_NOTCONNECTED);
            finish();
            return;
        }
        // Unlike the real LaunchVPN, which also prompts for a missing user name or password, this
        // stub only asks for the VPN permission before starting the service.
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, START_VPN_PROFILE);
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profileUuid));
        } else {
            s.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}
