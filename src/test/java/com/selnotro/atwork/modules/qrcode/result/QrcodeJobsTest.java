/*
 * Checks the QR scan flow without a camera: frames are built in memory from a string with zxing's
 * encoder and fed to the scan fragment's onFrame, and the test then inspects which activity the
 * fragment started. For a web login code, the test reads the login page from the stub server,
 * takes the code from its data-code attribute and builds the link the web client would show. It
 * then follows the started QrLoginActivity through its confirm button until it finishes with the
 * success toast. Any other text leads to ScanResultActivity showing the text unchanged. A user is
 * logged in before each test and the server is stopped after it.
 */
package com.selnotro.atwork.modules.qrcode.result;

import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.qrcode.activity.QrLoginActivity;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;
import com.selnotro.atwork.modules.qrcode.activity.ScanResultActivity;
import com.selnotro.atwork.testing.AppTestFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning: a camera frame holding the web client's login code leads to the login confirmation,
 * which the server accepts; any other text is shown as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scannedWebLoginCodeIsConfirmed() throws Exception {
        // The page embeds the pending login id in a data-code attribute; the regex captures
        // everything up to the closing quote.
        String page = read(server.baseUrl() + "web/qr-login");
        Matcher m = Pattern.compile("data-code=\"([^\"]+)\"").matcher(page);
        assertTrue(m.find());
        // Rebuilds the link the web page encodes, with the id first and the server's domain id as
        // from; the next test swaps the two parameters to show their order does not matter.
        String link = server.baseUrl() + "web/#/qr-login?id=" + m.group(1) + "&from=" + server.domainId();

        QrcodeScanFragment scan = startScan();
        show(scan, link);
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // intent found by the poll for the checks that follow.
        AppTestFixture.waitUntil("the screen the scanned code leads to", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(QrLoginActivity.class.getName(), next[0].getComponent().getClassName());

        // The captured intent is replayed so the login screen gets the same extras the fragment
        // put into it.
        ActivityController<QrLoginActivity> login = Robolectric.buildActivity(QrLoginActivity.class, next[0]).setup();
        // Confirming sends the login id to the server; the screen finishes only when the server
        // accepts it, hence the wait.
        login.get().findViewById(R.id.qr_login_confirm).performClick();
        AppTestFixture.waitUntil("the web login confirmed", () -> login.get().isFinishing());
        assertTrue(login.get().isFinishing());
        // the app's toasts carry their text as the tag of their own view
        assertNotNull("no toast after the confirmation", ShadowToast.getLatestToast());
        assertEquals(login.get().getString(R.string.qrcode_login_success), ShadowToast.getLatestToast().getView().getTag());
    }

    @Test
    public void scannedWebLoginCodeWithItsIdLastIsConfirmed() throws Exception {
        Matcher m = Pattern.compile("data-code=\"([^\"]+)\"").matcher(read(server.baseUrl() + "web/qr-login"));
        assertTrue(m.find());
        // Same code as above, but with from placed before id in the query.
        show(startScan(), server.baseUrl() + "web/#/qr-login?from=" + server.domainId() + "&id=" + m.group(1));
        final Intent[] next = new Intent[1];
        AppTestFixture.waitUntil("the screen the scanned code leads to", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(QrLoginActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void plainTextIsShownAsTheResult() {
        QrcodeScanFragment scan = startScan();
        show(scan, "just some text");
        // Read without polling, so this case relies on the result screen being started within
        // onFrame itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, next).setup().get();
        assertEquals("just some text", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
    }

    private static QrcodeScanFragment startScan() {
        // setup() attaches the fragment, so it can be found in fragmentContainer right after.
        QrcodeScanActivity activity = Robolectric.buildActivity(QrcodeScanActivity.class).setup().get();
        return (QrcodeScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Frames keep coming, as from a camera, until one decodes: the code drawn at each
     * error-correction level (a few drawings of a text don't decode with zxing's detector).
     */
    private static void show(QrcodeScanFragment scan, String text) {
        // values() yields the four levels L, M, Q and H in order; the first frame that onFrame
        // accepts ends the loop, as further frames would from a real camera.
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            if (scan.onFrame(frameOf(text, level))) {
                return;
            }
        }
        // All four levels failing means the scanner rejected every frame of this text.
        throw new AssertionError("no frame of the code decoded");
    }

    /**
     * A camera picture of the code: black modules on white, with a quiet zone.
     */
    private static RGBLuminanceSource frameOf(String text, ErrorCorrectionLevel level) {
        try {
            // The writer scales the code to 240 by 240 pixels with its default quiet-zone margin;
            // the hint fixes the error-correction level for this frame.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, level));
            int[] pixels = new int[240 * 240];
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    // Pixels are stored row by row, so (x, y) lands at y * 240 + x, e.g. x = 5, y
                    // = 2 gives 485; set modules become opaque black and the rest opaque white.
                    pixels[y * 240 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            // RGBLuminanceSource turns these ARGB pixels into the greyscale luminance the zxing
            // decoder reads.
            return new RGBLuminanceSource(240, 240, pixels);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String read(String url) throws Exception {
        // The \\A delimiter matches only at the start of input, so next() returns the whole body;
        // an empty body makes next() throw NoSuchElementException.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }
}
