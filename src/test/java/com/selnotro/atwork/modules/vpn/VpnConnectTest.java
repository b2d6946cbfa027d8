/*
 * Drives two VPN logins end to end against a local VpnGateway: a Sangfor login that pauses for an
 * SMS code, and an OpenVPN profile with a wrong password that must fail authentication. Both
 * report through listeners that append labels to the shared events list, and the await helper
 * pumps the main looper until a wanted label shows up. setUp starts a new gateway before each
 * test, and tearDown logs out, drops the listeners and stops the gateway so that no state carries
 * into the next test.
 */
package com.selnotro.atwork.modules.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sangfor.ssl.SangforAuth;
import com.selnotro.atwork.infrastructure.listener.MeetingConnectionListener;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.modules.vpn.callback.OpenVpnStateListener;
import com.selnotro.atwork.modules.vpn.manager.OpenVpnProfileImporter;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.o;
import de.blinkt.openvpn.core.s;
import stubserver.VpnGateway;

/**
 * Branches of the two VPN paths that VpnJobsTest does not take: the Sangfor login's SMS step
 * (SxfVPNManager.setSmsCode) and an OpenVPN auth failure through the app's profile import and state
 * listener, against the stand-in VPN gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {

    private VpnGateway gateway;
    private Application app;
    /**
     * Callbacks append here while await reads the list and prints it in its timeout message; a
     * copy-on-write list lets both happen without a concurrent modification error.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Each callback records a fixed label. The tests look for "connected", which onMeetingStop
     * writes, and for "authFailed:" followed by the error text, which onUserLeft writes.
     */
    private final MeetingEventListener statusListener = new MeetingEventListener() {
        @Override public void onMeetingStart() { events.add("init"); }
        @Override public void onMeetingStop() { events.add("connected"); }
        @Override public void onUserJoined(String error) { events.add("initFailed"); }
        @Override public void onUserLeft(String error) { events.add("authFailed:" + error); }
        @Override public void onMuted() { events.add("noNetwork"); }
        @Override public void onUnmuted() { events.add("loggedOut"); }
    };

    private final MeetingConnectionListener reconnectListener = new MeetingConnectionListener() {
        @Override public void onConnected() { events.add("reconnecting"); }
        @Override public void onReconnecting() { events.add("reconnectFailed"); }
        @Override public void onDisconnected() { events.add("reconnected"); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gateway = VpnGateway.start(0);
    }

    @After
    public void tearDown() {
        // SxfVPNManager comes from getInstance and outlives each test, so its login and listener
        // are reset here, and s.b gets null in place of the listener the OpenVPN test passed it.
        SxfVPNManager.getInstance().loginOut();
        SxfVPNManager.getInstance().resetListener();
        s.b(null);
        gateway.stop();
    }

    @Test
    public void sangforLoginGoesOnWithTheSmsCodeTheGatewayAsksFor() {
        SxfVPNManager manager = SxfVPNManager.getInstance();
        manager.initSxfVpn(app);
        manager.setOnVpnStatusChangeListener(statusListener);
        // With SMS required, initVpn alone cannot finish. The test waits for SangforAuth to show a
        // running SMS countdown, checks that nothing is connected yet, then passes the code the
        // gateway last issued to setSmsCode; exactly one gateway session must follow.
        gateway.requireSms(true);
        manager.initAccountData("alice", "alice123", "127.0.0.1", gateway.port());
        assertTrue(manager.initVpn());
        await(() -> SangforAuth.getInstance().getSmsCountDown() > 0);
        assertFalse(events.contains("connected"));

        assertTrue(manager.setSmsCode(gateway.lastSmsCode()));
        await(() -> events.contains("connected"));
        assertEquals(1, gateway.sessionCount());
    }

    @Test
    public void openVpnAuthFailureReachesTheStatusListener() throws Exception {
        // The password "nope" is the wrong one for alice. The profile must still have
        // mAuthUserPass set, which comes from its inline auth-user-pass block.
        de.blinkt.openvpn.a_2 profile = importProfile("m-wrong", "nope");
        assertTrue(profile.mAuthUserPass);
        s.b(new OpenVpnStateListener(statusListener, reconnectListener));
        launch(profile);
        await(() -> events.contains("authFailed:AUTH_FAILED"));
        assertFalse(s.isConnected());
        assertEquals(0, gateway.sessionCount());
    }

    private de.blinkt.openvpn.a_2 importProfile(String mediaId, String password) throws Exception {
        File file = new File(app.getFilesDir(), mediaId + ".ovpn");
        try (FileWriter out = new FileWriter(file)) {
            out.write("client\ndev tun\nproto tcp\nremote 127.0.0.1 " + gateway.port() + "\n"
                    + "<auth-user-pass>\nalice\n" + password + "\n</auth-user-pass>\n");
        }
        OpenVpnProfileImporter importer = new OpenVpnProfileImporter();
        importer.importFromPath(file.getPath(), mediaId);
        assertNotNull(importer.getProfile());
        // The profile that o.cd reads back under the media id must have the same apE as the
        // importer's profile, so the test launches what was stored.
        de.blinkt.openvpn.a_2 saved = o.cd(app, mediaId);
        assertEquals(importer.getProfile().apE(), saved.apE());
        return saved;
    }

    private void launch(de.blinkt.openvpn.a_2 profile) {
        Intent intent = new Intent(app, LaunchVPN.class).putExtra(LaunchVPN.EXTRA_KEY, profile.apE().toString());
        // Robolectric shows no consent dialog and starts no service on its own. The test answers
        // the permission request with RESULT_OK, then creates and starts OpenVPNService itself
        // from the intent that LaunchVPN sent.
        LaunchVPN launcher = Robolectric.buildActivity(LaunchVPN.class, intent).create().get();
        // The user grants the VPN permission the system asks for.
        Intent consent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(consent, Activity.RESULT_OK, null);
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(OpenVPNService.class, service).create().startCommand(0, 1);
    }

    private void await(BooleanSupplier condition) {
        // Polls every 20 ms for up to 15 s. Each pass idles the main looper so that callbacks
        // posted to it can run, and the awaited conditions depend on those callbacks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; events " + events);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
