/*
 * Runs the app's VPN flows, logged in as alice, against a local StubServer and VpnGateway:
 * choosing and editing a VPN in the list, connecting Sangfor before an in-scope address opens, and
 * fetching and running an OpenVPN profile. setUp builds the org's settings by hand and writes them
 * straight into OrganizationSettingsCache. They hold a default OpenVPN, a Sangfor and an IPSEC
 * VPN, all pointing at the gateway with ADDRESS in scope. tearDown logs out of Sangfor, passes
 * null to s.b and stops the gateway and the server.
 */
package com.selnotro.atwork.modules.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.CredentialStore;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.vpn.activity.ModifyVpnSettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.s;
import stubserver.StubServer;
import stubserver.VpnGateway;

/**
 * The VPN jobs, logged in as alice (org acme, whose settings offer an OpenVPN, a Sangfor and an
 * IPSEC VPN), against the stand-in server and VPN gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnJobsTest {

    /**
     * vpn() puts this address in the scope of every VPN it builds, so each handleAppClick with it
     * falls inside the selected VPN's scope.
     */
    private static final String ADDRESS = "http://intra.acme.example/portal";

    private StubServer server;
    private VpnGateway gateway;
    private Application app;
    private String org;
    /**
     * Kept so that the edit screen and buildConfig work on the same VpnSettings object the cache
     * holds.
     */
    private VpnSettings sangfor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestFixture.startServer();
        gateway = VpnGateway.start(0);
        AppTestFixture.login("alice", "alice123");
        // Read after login because the keys below (the media id, the settings map and the saved
        // credentials) all use the current org code.
        org = OrgManager.getInstance().getCurrentOrgCode(app);
        VpnSettings openVpn = vpn("v-open", "OPENVPN", "GLOBAL");
        openVpn.mDefault = true;
        openVpn.configFile = new VpnSettings.ConfigFile();
        // The media id embeds the org code; the OpenVPN test uploads its profile under this same
        // id.
        openVpn.configFile.mMediaId = "m-" + org + "-ovpn";
        sangfor = vpn("v-sxf", "SANGFOR", "OTHER");
        OrganizationSettings settings = new OrganizationSettings();
        settings.autoJoin = true;
        settings.accessSettings = new OrganizationSettings.AccessSettings(); // as the server sends it
        settings.accessSettings.enabled = true;
        settings.vpnSettings = new ArrayList<>(Arrays.asList(openVpn, sangfor, vpn("v-ipsec", "IPSEC", "OTHER")));
        Map<String, OrganizationSettings> map = new HashMap<>();
        map.put(org, settings);
        // Replaces the whole map, so only this org has settings during the test.
        OrganizationSettingsCache.getInstance().settingsMap = map;
    }

    @After
    public void tearDown() {
        SxfVPNManager.getInstance().loginOut();
        s.b(null);
        gateway.stop();
        server.stop();
    }

    @Test
    public void listHidesIpsecSelectsAndEditsAccountPerOrg() {
        Activity list = Robolectric.buildActivity(VpnListActivity.class, VpnListActivity.createIntent(app)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_vpn_list);
        rows.measure(0, 0);
        // RecyclerView creates view holders only during layout, so the list must be measured and
        // laid out before findViewHolderForAdapterPosition can return a row to click.
        rows.layout(0, 0, 1080, 1920);
        // Three VPNs are configured but only two rows show, because the IPSEC one is left out. The
        // default OpenVPN starts out selected.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("v-open", VpnManager.getVpnId());

        // Clicking the Sangfor row stores it as the current org's selection and makes it the VPN
        // that VpnManager reports.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("v-sxf", CredentialStore.getInstance().getSelectedVpnId(app, org));
        assertEquals("v-sxf", VpnManager.getVpnId());

        Activity edit = Robolectric.buildActivity(ModifyVpnSettingActivity.class,
                ModifyVpnSettingActivity.createIntent(app, sangfor)).setup().get();
        ((EditText) edit.findViewById(R.id.modify_vpn_username_edit)).setText("alice");
        ((EditText) edit.findViewById(R.id.modify_vpn_password_edit)).setText("alice123");
        // Saving from the title bar stores the typed account for the current org, and buildConfig
        // then returns it. Org globex still has no credential for v-sxf.
        edit.findViewById(R.id.title_bar_common_right_text).performClick();
        assertEquals("alice", VpnManager.buildConfig(sangfor).mUsername);
        assertEquals("alice123", VpnManager.buildConfig(sangfor).mPassword);
        assertNull(CredentialStore.getInstance().getVpnCredential(app, "globex", "v-sxf"));
    }

    @Test
    public void sangforConnectsBeforeAnAddressInScopeThenStatusQueryAndOrgSwitchDisconnect() {
        Activity host = hostActivity();
        VpnManager.saveVpnId("v-sxf");
        // With a wrong password the first attempt ends in a CommonAlertDialog: there is no VPN
        // login and the callback is never called.
        saveAccount("alice", "wrong");
        final Boolean[] result = {null};
        VpnManager.handleAppClick(host, ADDRESS, connected -> result[0] = connected);
        AppTestFixture.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AccountManager.getInstance().isVpnLoggedIn(app));
        assertNull(result[0]);

        VpnManager.launching = false; // what the 3 s click gate allows later
        saveAccount("alice", "alice123");
        VpnManager.handleAppClick(host, ADDRESS, connected -> result[0] = connected);
        // With the right account the callback gets true and the gateway holds one session.
        AppTestFixture.idleUntil(() -> result[0] != null);
        assertTrue(result[0]);
        assertTrue(AccountManager.getInstance().isVpnLoggedIn(app));
        assertEquals(1, gateway.sessionCount());

        // The status query logs a connected VPN out (after a VPN or its account changed).
        VpnManager.queryVpnStatus(host);
        AppTestFixture.idleUntil(() -> gateway.sessionCount() == 0);
        assertEquals(0, gateway.sessionCount());

        result[0] = null;
        // After connecting again, connectVpn switches to globex. By the time its callback runs,
        // the session and the login flag must be gone and globex must be the current org.
        VpnManager.handleAppClick(host, ADDRESS, connected -> result[0] = connected);
        AppTestFixture.idleUntil(() -> result[0] != null);
        final boolean[] switched = {false};
        VpnManager.connectVpn("globex", () -> switched[0] = true);
        AppTestFixture.idleUntil(() -> switched[0]);
        assertEquals(0, gateway.sessionCount());
        assertFalse(AccountManager.getInstance().isVpnLoggedIn(app));
        assertEquals("globex", OrgManager.getInstance().getCurrentOrgCode(app));
    }

    @Test
    public void openVpnDownloadsProfileWithTokenConnectsAndClearsOnLogout() throws Exception {
        // Uploads the profile under the media id that setUp gave the OpenVPN, pointing at the
        // gateway port. handleAppClick must then fetch it and start LaunchVPN.
        upload("m-" + org + "-ovpn", "client\ndev tun\nproto tcp\nremote 127.0.0.1 " + gateway.port() + "\n");
        Activity host = hostActivity();
        final Boolean[] result = {null};
        VpnManager.handleAppClick(host, ADDRESS, connected -> result[0] = connected);
        AppTestFixture.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent launch = shadowOf(host).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());

        // As in the consent flow of VpnConnectTest, the test grants the VPN permission and starts
        // OpenVPNService itself from the intent LaunchVPN sent. Robolectric only records the
        // activities and services that are started.
        LaunchVPN launcher = Robolectric.buildActivity(LaunchVPN.class, launch).create().get();
        Intent consent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(consent, Activity.RESULT_OK, null);
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        AppTestFixture.idleUntil(() -> result[0] != null);
        assertTrue(result[0]);
        assertTrue(s.isConnected());

        // Logout: the VPN is stopped through the service's binder and the login flag reset.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        // The binder registered just above answers the bind that clear makes, so the running
        // service can be stopped. The test then waits until the gateway session count reaches 0.
        VpnManager.clear();
        AppTestFixture.idleUntil(() -> gateway.sessionCount() == 0);
        assertFalse(s.isConnected());
        assertFalse(AccountManager.getInstance().isVpnLoggedIn(app));
    }

    private Activity hostActivity() {
        // VpnListActivity is used only as a live activity from which VpnManager can show dialogs
        // and start activities.
        return Robolectric.buildActivity(VpnListActivity.class, VpnListActivity.createIntent(app)).setup().get();
    }

    private void saveAccount(String username, String password) {
        // Credentials are keyed by org and VPN id, so this writes the account for v-sxf in the
        // current org only.
        CredentialStore.getInstance().saveVpnCredential(app, org, "v-sxf",
                CredentialStore.VpnCredential.newInstance().setUsername(username).setPassword(password));
    }

    private VpnSettings vpn(String id, String type, String authType) {
        VpnSettings settings = new VpnSettings();
        settings.mId = id;
        settings.mName = id;
        settings.mType = type;
        settings.mHost = "127.0.0.1";
        settings.mPort = gateway.port();
        settings.mAuth = new VpnSettings.Auth();
        settings.mAuth.mType = authType;
        settings.mScopeAddresses.add(ADDRESS);
        return settings;
    }

    private void upload(String mediaId, String text) throws Exception {
        String token = AccountManager.getInstance().getAccessToken(app);
        // Posts the text as the file body to the server's medias endpoint, with file_id, type=file
        // and alice's access token in the query. X-File-Name gives the file an .ovpn name, and any
        // response code other than 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.API_URL + "medias?file_id=" + mediaId
                + "&type=file&access_token=" + token).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-File-Name", mediaId + ".ovpn");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        assertNotNull(connection.getInputStream());
    }
}
