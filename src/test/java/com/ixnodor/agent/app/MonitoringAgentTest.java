/*
 * Tests the monitoring agent's data upload and its instrumentation hooks under Robolectric, with
 * the upload test ordered first by name. The upload test serves a JDK HttpServer on a free local
 * port and points ConfManager.mappInfo.dataURL at it. It stores two events in an EventsDatasource
 * and calls CommonDataUpload.immediateSendData three times: with an empty app key, then against a
 * 500 response, then against a 200. The second test initialises MobileDispatcher and drives the
 * JSON parse hook and the list-item click hook. It finds the recorded events in the shared
 * MobileDispatcher.db through eventsWith.
 */
package com.ixnodor.agent.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.mobile.dataupload.CommonDataUpload;
import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.JSONObjectInjector;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

/**
 * The upload runs first, before anything starts the agent's own timed upload thread.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonitoringAgentTest {

    @Test
    public void a_uploadNeedsAppKeyRetriesAndDeletesOnlyWhatWasSent() throws Exception {
        // The counters are atomic because the handler runs on the server's thread while the test
        // thread reads them. status starts at 500 so the first upload with a key fails.
        final AtomicInteger hits = new AtomicInteger();
        final AtomicInteger status = new AtomicInteger(500);
        final AtomicReference<String> body = new AtomicReference<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/agent/data", exchange -> {
            hits.incrementAndGet();
            // The body is gzip-compressed and is read in full before the reply, so body always
            // holds the latest payload.
            body.set(read(new GZIPInputStream(exchange.getRequestBody())));
            // A response length of -1 means the reply has no body.
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        try {
            ConfManager.mappInfo.dataURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/agent/data";
            EventsDatasource db = new EventsDatasource(RuntimeEnvironment.getApplication());
            db.open();
            db.insert("{\"className\":\"first\"}", "nest_interactive");
            db.insert("{\"url\":\"http://127.0.0.1/x\"}", "requests");

            // With an empty key the call returns false, no request is sent and no event is
            // deleted.
            ConfManager.mappInfo.setAppKey("");
            assertFalse(CommonDataUpload.immediateSendData(db, 1));
            assertEquals(0, hits.get());
            assertEquals(2, db.getEventsCount());

            ConfManager.mappInfo.setAppKey("test-key");
            assertFalse(CommonDataUpload.immediateSendData(db, 1));
            // Hits go from 0 to 3 in one call against a 500, so a failing upload is tried three
            // times before false is returned, and both events stay.
            assertEquals(3, hits.get());
            assertEquals(2, db.getEventsCount());

            status.set(200);
            assertTrue(CommonDataUpload.immediateSendData(db, 1));
            // Hits go from 3 to 4, so a 200 on the first try stops the retries and the sent events
            // are deleted.
            assertEquals(4, hits.get());
            assertEquals(0, db.getEventsCount());
            String sent = body.get();
            assertTrue(sent.startsWith("type=android&version=v2&rumData="));
            // The payload is a fixed prefix followed by one JSON object that holds the app key and
            // one array per event type.
            JSONObject rum = new JSONObject(sent.substring("type=android&version=v2&rumData=".length()));
            assertEquals("test-key", rum.getString("app_key"));
            assertEquals("first", rum.getJSONArray("nest_interactive").getJSONObject(0).getString("className"));
            assertEquals(1, rum.getJSONArray("requests").length());
        } finally {
            // These are static settings, so they are reset here, even after a failed assertion, so
            // that later tests do not upload with this key or URL.
            ConfManager.mappInfo.setAppKey("");
            ConfManager.mappInfo.dataURL = null;
            server.stop(0);
        }
    }

    @Test
    public void b_injectorAndListenerRecordsAfterInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Called before the hooks so that their events are recorded; eventsWith reads
        // MobileDispatcher.db.
        MobileDispatcher.IxnodorInit(app);

        // The hook returns the parsed object and stores a nest_interactive event with the given
        // slash-form class name and eventType json.
        JSONObject parsed = JSONObjectInjector.JSONObjectInjector("{\"a\":1}", "com/x/Parser", "parse");
        assertEquals(1, parsed.getInt("a"));
        assertEquals(1, eventsWith("nest_interactive", "\"className\":\"com/x/Parser\"").size());
        assertTrue(eventsWith("nest_interactive", "\"className\":\"com/x/Parser\"").get(0).contains("\"eventType\":\"json\""));

        // A parse error reaches the caller as a JSONException, and no event is stored for that
        // class.
        assertThrows(JSONException.class, () -> JSONObjectInjector.JSONObjectInjector("{bad", "com/x/Bad", "parse"));
        assertEquals(0, eventsWith("nest_interactive", "com/x/Bad").size());

        // For an item click the row (the View parameter), not the list, is the clicked view.
        ListView list = new ListView(app);
        LinearLayout row = new LinearLayout(app);
        TextView label = new TextView(app);
        label.setText("Send");
        row.addView(label);
        // The arguments follow the onItemClick(AdapterView, View, int, long) descriptor below: the
        // list, the row, position 2 and id 7.
        List<Object> args = new ArrayList<Object>();
        args.add(list);
        args.add(row);
        args.add(Integer.valueOf(2));
        args.add(Long.valueOf(7));
        MobileDispatcher.monitorListener(args, "com/x/Screen$1", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // The target is the listener class in dotted form (com/x/Screen$1 becomes com.x.Screen$1).
        // event_tag holds the label text inside the row, and sender_name holds the row's class.
        List<String> clicks = eventsWith("nest_event_tracking", "\"target_name\":\"com.x.Screen$1\"");
        assertEquals(1, clicks.size());
        assertTrue(clicks.get(0).contains("\"event_tag\":\"Send\""));
        assertTrue(clicks.get(0).contains("\"sender_name\":\"android.widget.LinearLayout\""));
    }

    /**
     * Keeps the raw JSON of each event of the type that contains the fragment as a plain
     * substring, so order follows getEventsByType.
     */
    private static List<String> eventsWith(String type, String part) {
        List<String> found = new ArrayList<String>();
        for (MEvent event : MobileDispatcher.db.getEventsByType(type)) {
            if (event.getEvent().contains(part)) {
                found.add(event.getEvent());
            }
        }
        return found;
    }

    /**
     * Reads the whole stream in 4096-byte chunks and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
