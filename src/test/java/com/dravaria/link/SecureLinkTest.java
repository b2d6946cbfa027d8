/*
 * Starts a local licence server on a free port, points the static AppConfig licence host and port
 * at it, and initialises IESSDK on the Robolectric application before each test; tearDown stops
 * the server. One test runs a ConnectThread on the test thread and reads the server's request and
 * refusal counters. The other expects LinkConnection.connect to throw an SdkException. Because
 * that refused connect sends its licence request on another thread, the test then polls the server
 * for up to 15 seconds before checking the counters.
 */
package com.dravaria.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dravaria.link.probe.ConnectThread;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.socket.LinkConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

import stubserver.LicenceServer;

/**
 * The secure link SDK against the licence server stand-in, which always refuses: the SDK stays
 * unlicensed, and LinkConnection's relay refuses to connect.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureLinkTest {

    private LicenceServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 binds any free port, and port() reads it back so the config and the connect
        // target both use it.
        server = LicenceServer.start(0);
        // These are static fields, so each setUp sets them again for that test's new server before
        // IESSDK.init runs.
        AppConfig.LICENCE_HOST = "127.0.0.1";
        AppConfig.LICENCE_PORT = server.port();
        IESSDK.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void licenceRequestIsRefusedAndSdkStaysUnlicensed() {
        // run() is called directly, so the request finishes on the test thread before the counters
        // are read.
        new ConnectThread(IESSDK.getConnectMode()).run();

        assertEquals(1, server.requestCount());
        assertEquals(1, server.refusalCount());
        assertEquals(0, IESSDK.getConnectMode());
        assertEquals("", PacketCodec.getCurrentLicense());
    }

    @Test
    public void linkConnectionIsRefusedWhileUnlicensed() throws Exception {
        LinkConnection connection = new LinkConnection();
        try {
            connection.connect(RuntimeEnvironment.getApplication(), null, new InetSocketAddress("127.0.0.1", server.port()), 5000, false);
            fail("the relay connected without a licence");
        } catch (SdkException e) {
            assertEquals(9, e.getErrorCode());
        }
        assertFalse(connection.isConnected());

        // The refused connect started a licence request in the background; it is refused too.
        long end = System.currentTimeMillis() + 15000;
        // Checks every 20 ms until the first refusal or the 15-second deadline; if the deadline
        // passes, the assertions below fail.
        while (server.refusalCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, server.requestCount());
        assertEquals(0, IESSDK.getConnectMode());
    }
}
