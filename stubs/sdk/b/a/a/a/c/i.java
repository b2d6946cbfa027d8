/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). It keeps the names and members the app calls and does each operation against
 * the small mailbox of the stand-in server (stubs/server: MailServer) over JSON posted to the EWS
 * URL with Basic credentials. Only the members the app calls.
 */
package b.a.a.a.c;

import android.util.Base64;

import b.a.a.a.b.c.a_2;
import b.a.a.a.b.f;
import b.a.a.a.c.a.a.c;
import b.a.a.a.c.a.f.d;
import b.a.a.a.c.a.f.k;
import b.a.a.a.c.a.d.t;
import b.a.a.a.g.a.am;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * ExchangeService: the connection to one mailbox (URL and credentials).
 */
public class i {

    private final c version;
    private b.a.a.a.d.c credentials;
    private URI url;
    private boolean trace;

    public i(c version) {
        this.version = version;
    }

    /** setCredentials */
    public void a(b.a.a.a.d.c credentials) {
        this.credentials = credentials;
    }

    /** setUrl */
    public void e(URI url) {
        this.url = url;
    }

    /** setTraceEnabled */
    public void fj(boolean enabled) {
        this.trace = enabled;
    }

    /**
     * autodiscoverUrl: asks the autodiscover endpoints of the address's domain for the EWS URL.
     * A redirect is followed only when the validator accepts its target.
     */
    public void a(String emailAddress, f redirectionValidator) throws Exception {
        int at = emailAddress == null ? -1 : emailAddress.indexOf('@');
        if (at < 0) {
            throw new a_2("No domain in " + emailAddress);
        }
        String domain = emailAddress.substring(at + 1);
        String[] candidates = {
                "https://" + domain + "/autodiscover/autodiscover.json",
                "https://autodiscover." + domain + "/autodiscover/autodiscover.json"};
        JSONObject request = new JSONObject().put("email", emailAddress);
        for (String candidate : candidates) {
            String target = candidate;
            for (int hops = 0; hops < 3 && target != null; hops++) {
                HttpURLConnection conn;
                try {
                    conn = open(new URL(target));
                    conn.setInstanceFollowRedirects(false);
                    write(conn, request);
                    int code = conn.getResponseCode();
                    if (code >= 300 && code < 400) {
                        String location = conn.getHeaderField("Location");
                        target = location != null && redirectionValidator.mN(location) ? location : null;
                        continue;
                    }
                    if (code == 200) {
                        url = new URI(new JSONObject(read(conn.getInputStream())).getString("url"));
                        return;
                    }
                } catch (java.io.IOException e) {
                    // this candidate cannot be reached: try the next one
                }
                target = null;
            }
        }
        throw new a_2("The Autodiscover service couldn't be located.");
    }

    /** findFolders(WellKnownFolderName, FolderView) */
    public b.a.a.a.h.e a(t parent, b.a.a.a.h.d view) throws Exception {
        JSONObject reply = call("FindFolders", new JSONObject().put("parent", parent.name()).put("max", view.max));
        List<b.a.a.a.c.e.a.c> folders = new ArrayList<>();
        JSONArray array = reply.getJSONArray("folders");
        for (int n = 0; n < array.length(); n++) {
            folders.add(new b.a.a.a.c.e.a.c(this, array.getJSONObject(n)));
        }
        return new b.a.a.a.h.e(folders);
    }

    /** findItems(WellKnownFolderName, ItemView) */
    public b.a.a.a.h.c<b.a.a.a.c.e.b.f> a(t folder, b.a.a.a.h.h view) throws Exception {
        JSONObject reply = call("FindItems", new JSONObject().put("folder", folder.name()).put("max", view.max));
        return new b.a.a.a.h.c<>(b.a.a.a.c.e.b.f.items(this, reply.getJSONArray("items")), reply.getInt("total"));
    }

    /** loadPropertiesForItems: reloads each item with the properties of the set. */
    public void a(List<? extends b.a.a.a.c.e.b.f> items, r propertySet) throws Exception {
        if (items.isEmpty()) {
            return;
        }
        JSONArray ids = new JSONArray();
        for (b.a.a.a.c.e.b.f item : items) {
            ids.put(item.awr().getUniqueId());
        }
        JSONArray loaded = getItems(ids, propertySet);
        for (int n = 0; n < items.size() && n < loaded.length(); n++) {
            items.get(n).load(loaded.getJSONObject(n));
        }
    }

    /** deleteItem(ItemId, DeleteMode, SendCancellationsMode, AffectedTaskOccurrences) */
    public void a(am id, d deleteMode, k cancellations, b.a.a.a.c.a.f.a.a_2 occurrences) throws Exception {
        call("DeleteItem", new JSONObject().put("id", id.getUniqueId()).put("mode", deleteMode.name()));
    }

    /** GetItem for the given ids; a property set naming MimeContent also brings the MIME text. */
    public JSONArray getItems(JSONArray ids, r propertySet) throws Exception {
        JSONObject args = new JSONObject().put("ids", ids);
        args.put("props", new JSONArray(propertySet.properties()));
        return call("GetItems", args).getJSONArray("items");
    }

    /**
     * One request to the EWS URL: the operation and its arguments as JSON, Basic credentials. A
     * refused login or a server error throws.
     */
    public JSONObject call(String op, JSONObject args) throws Exception {
        if (url == null) {
            throw new b.a.a.a.c.b.d.a.c("The Url property on the ExchangeService object must be set.");
        }
        args.put("op", op);
        args.put("version", version.name());
        HttpURLConnection conn = open(url.toURL());
        write(conn, args);
        int code = conn.getResponseCode();
        if (code != 200) {
            InputStream err = conn.getErrorStream();
            String detail = err == null ? "" : read(err);
            throw new b.a.a.a.c.b.e("The request failed. (" + code + ") " + detail);
        }
        String body = read(conn.getInputStream());
        if (trace) {
            android.util.Log.d("EWS", op + " -> " + body.length() + " chars");
        }
        return new JSONObject(body);
    }

    private HttpURLConnection open(URL target) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (credentials != null) {
            String user = credentials.getUser() + ":" + credentials.getPwd();
            conn.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(user.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return conn;
    }

    private static void write(HttpURLConnection conn, JSONObject body) throws java.io.IOException {
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
