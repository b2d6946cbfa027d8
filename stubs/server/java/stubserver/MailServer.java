/*
 * handle() parses each request body as one JSON object and, under the server's lock, either
 * answers autodiscover or logs in by Basic credentials and runs operation() on the op name. A
 * MailError becomes its own HTTP code and any other runtime error becomes 500, each as an error
 * object. Mailboxes are keyed by lower-cased address and built once from the Store users and the
 * seed file; each seed owner must equal such a key and each folder must be one of the seven names,
 * or seeding fails. Items are Gson objects in per-folder lists, found by scanning every folder.
 * Searches return copies without bodies, and GetItems can add the MIME text from mime().
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the Exchange server that the mail accounts talk to (Exchange Web Services): a
 * small working mailbox per user of seed.json that has an e-mail address (login: that address or
 * the user name, with the user's password, as HTTP Basic credentials). Each mailbox has the folders
 * Inbox, Drafts, SentItems, DeletedItems, JunkEmail, Outbox and Calendar (their well-known names;
 * their display names are spaced, "Sent Items", as on Exchange), seeded from mailbox.json.
 * The app's EWS client stand-in (stubs/sdk/b/a/a/a) posts one JSON operation per request to
 * {@code /ews/exchange.asmx}: GetFolder, FindFolders, FindItems, FindAppointments, GetItems (with the
 * MIME text of a message when asked), CreateItem (saved to Drafts), SendItem (moved to SentItems and
 * delivered to the Inbox of each recipient that has a mailbox here; other addresses are not
 * reached), UpdateItem (read state), MoveItem and DeleteItem (hard).
 * Autodiscover answers {@code POST /autodiscover/autodiscover.json}. State is in memory; a restart
 * begins again.
 * <p>
 * Alone: {@code java stubserver.MailServer [port]} (default 8083); in-process:
 * {@code MailServer.start(0)}; on the REST server's port: {@code MailServer.mount(httpServer)}.
 */
public final class MailServer {

    static final String SEED = "mailbox.json";

    private static final String[] MAIL_FOLDERS = {"Inbox", "Drafts", "SentItems", "DeletedItems", "JunkEmail", "Outbox"};

    static final class Mailbox {
        final String email;
        final String username;
        final String password;
        final String name;
        final Map<String, List<JsonObject>> folders = new LinkedHashMap<>();

        Mailbox(String email, String username, String password, String name) {
            this.email = email;
            this.username = username;
            this.password = password;
            this.name = name;
            for (String folder : MAIL_FOLDERS) {
                folders.put(folder, new ArrayList<>());
            }
            folders.put("Calendar", new ArrayList<>());
        }
    }

    private final Map<String, Mailbox> mailboxes = new LinkedHashMap<>();
    private HttpServer http;

    private MailServer() {
        Store store = Store.load();
        for (Store.UserRec user : store.users.values()) {
            String email = Json.str(user.json, "email");
            if (email != null && !email.isEmpty() && user.password != null) {
                mailboxes.put(email.toLowerCase(Locale.US), new Mailbox(email, Json.str(user.json, "username"),
                        user.password, Json.str(user.json, "name")));
            }
        }
        seed();
    }

    /** Starts a mail server of its own on loopback; 0 picks a free port. */
    public static MailServer start(int port) throws IOException {
        MailServer server = new MailServer();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 20);
        server.mountOn(http);
        http.start();
        server.http = http;
        return server;
    }

    /** Serves the mailboxes on an HTTP server that is already there (the REST server's port). */
    public static MailServer mount(HttpServer http) {
        MailServer server = new MailServer();
        server.mountOn(http);
        return server;
    }

    private void mountOn(HttpServer http) {
        HttpHandler handler = this::handle;
        http.createContext("/ews/", handler);
        http.createContext("/autodiscover/", handler);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The EWS URL an account is set up with. */
    public String ewsUrl() {
        return "http://127.0.0.1:" + port() + "/ews/exchange.asmx";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MailServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
        System.out.println("stub mail server: EWS at " + server.ewsUrl());
    }

    // ---- seed ----

    private void seed() {
        InputStream in = MailServer.class.getClassLoader().getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException(SEED + " is not on the class path (stubs/server/resources)");
        }
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : Json.arr(seed, "messages")) {
            JsonObject m = e.getAsJsonObject();
            Mailbox box = mailboxes.get(Json.str(m, "owner"));
            JsonObject item = newMessage(box, now - Json.lng(m, "hoursAgo", 0) * 3600_000L);
            item.add("from", address(Json.str(m, "from")));
            item.add("to", addresses(Json.strings(m, "to")));
            item.add("cc", addresses(Json.strings(m, "cc")));
            item.addProperty("subject", Json.str(m, "subject"));
            item.add("body", body(Json.str(m, "body")));
            item.addProperty("isRead", Json.bool(m, "isRead"));
            item.addProperty("isFromMe", box.email.equalsIgnoreCase(Json.str(m, "from")));
            JsonArray attachments = new JsonArray();
            for (JsonElement a : Json.arr(m, "attachments")) {
                JsonObject att = a.getAsJsonObject();
                JsonObject stored = new JsonObject();
                stored.addProperty("name", Json.str(att, "name"));
                stored.addProperty("contentType", Json.str(att, "contentType"));
                String text = Json.str(att, "text");
                stored.addProperty("content", text != null
                        ? Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))
                        : Json.str(att, "base64"));
                attachments.add(stored);
            }
            item.add("attachments", attachments);
            box.folders.get(Json.str(m, "folder")).add(item);
        }
        for (JsonElement e : Json.arr(seed, "appointments")) {
            JsonObject a = e.getAsJsonObject();
            Mailbox box = mailboxes.get(Json.str(a, "owner"));
            JsonObject item = new JsonObject();
            item.addProperty("id", UUID.randomUUID().toString());
            item.addProperty("itemClass", "IPM.Appointment");
            item.addProperty("iCalUid", UUID.randomUUID().toString() + "@mail.stub");
            item.addProperty("subject", Json.str(a, "subject"));
            item.addProperty("location", Json.str(a, "location"));
            item.addProperty("timeZone", Json.str(a, "timeZone"));
            if (a.has("allDayInDays")) {
                long day = 24 * 3600_000L;
                long start = (now / day + Json.lng(a, "allDayInDays", 0)) * day;
                item.addProperty("start", start);
                item.addProperty("end", start + day);
                item.addProperty("allDay", true);
            } else {
                long start = now + Json.lng(a, "startInHours", 0) * 3600_000L;
                item.addProperty("start", start);
                item.addProperty("end", start + Json.lng(a, "durationMinutes", 60) * 60_000L);
                item.addProperty("allDay", false);
            }
            item.addProperty("reminderSet", a.has("reminderMinutes"));
            item.addProperty("reminderMinutes", Json.lng(a, "reminderMinutes", 15));
            item.add("required", attendees(Json.arr(a, "required")));
            item.add("optional", attendees(Json.arr(a, "optional")));
            item.addProperty("received", now);
            item.addProperty("isRead", true);
            item.addProperty("isDraft", false);
            item.addProperty("isFromMe", true);
            box.folders.get("Calendar").add(item);
        }
    }

    private static JsonArray attendees(JsonArray seed) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if (!a.has("response")) {
                a.addProperty("response", "NoResponseReceived");
            }
            out.add(a);
        }
        return out;
    }

    private JsonObject address(String email) {
        JsonObject o = new JsonObject();
        Mailbox box = email == null ? null : mailboxes.get(email.toLowerCase(Locale.US));
        o.addProperty("name", box != null && box.name != null ? box.name : "");
        o.addProperty("address", email);
        return o;
    }

    private JsonArray addresses(List<String> emails) {
        JsonArray out = new JsonArray();
        for (String email : emails) {
            out.add(address(email));
        }
        return out;
    }

    private static JsonObject body(String html) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "HTML");
        o.addProperty("text", html == null ? "" : html);
        return o;
    }

    private static JsonObject newMessage(Mailbox owner, long received) {
        JsonObject item = new JsonObject();
        String id = UUID.randomUUID().toString();
        item.addProperty("id", id);
        item.addProperty("itemClass", "IPM.Note");
        item.addProperty("received", received);
        item.addProperty("isDraft", false);
        item.addProperty("isRead", false);
        item.addProperty("isFromMe", false);
        item.addProperty("messageId", "<" + id + "@mail.stub>");
        item.add("to", new JsonArray());
        item.add("cc", new JsonArray());
        item.add("bcc", new JsonArray());
        item.add("attachments", new JsonArray());
        return item;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            JsonObject request = new JsonParser().parse(new String(Router.readAll(exchange.getRequestBody()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                if (path.startsWith("/autodiscover/")) {
                    reply = autodiscover(exchange, request);
                } else {
                    Mailbox box = login(exchange.getRequestHeaders().getFirst("Authorization"));
                    if (box == null) {
                        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"EWS\"");
                        throw new MailError(401, "The request failed. (401) Unauthorized");
                    }
                    reply = operation(box, request);
                }
            }
        } catch (MailError e) {
            code = e.code;
            reply = new JsonObject();
            reply.addProperty("error", e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = new JsonObject();
            reply.addProperty("error", String.valueOf(e));
        }
        byte[] body = Res.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static final class MailError extends RuntimeException {
        final int code;

        MailError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The mailbox of the Basic credentials: address or user name, and password. */
    private Mailbox login(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String user = decoded.substring(0, colon);
        String password = decoded.substring(colon + 1);
        for (Mailbox box : mailboxes.values()) {
            if ((box.email.equalsIgnoreCase(user) || user.equalsIgnoreCase(box.username)) && box.password.equals(password)) {
                return box;
            }
        }
        return null;
    }

    private JsonObject autodiscover(HttpExchange exchange, JsonObject request) {
        String email = Json.str(request, "email");
        if (email == null || !mailboxes.containsKey(email.toLowerCase(Locale.US))) {
            throw new MailError(404, "No mailbox for " + email);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ews/exchange.asmx");
        return reply;
    }

    private JsonObject operation(Mailbox box, JsonObject request) {
        String op = Json.str(request, "op");
        JsonObject reply = new JsonObject();
        switch (op == null ? "" : op) {
            case "GetFolder":
                reply.add("folder", folderJson(box, Json.str(request, "folder")));
                return reply;
            // Only the six mail folders are listed, never Calendar, and no parent folder is read
            // from the request; total stays six even when max shortens the list. Exchange's
            // FindFolder instead returns the child folders of the parent it is given, the calendar
            // among them.
            case "FindFolders": {
                JsonArray folders = new JsonArray();
                int max = (int) Json.lng(request, "max", Integer.MAX_VALUE);
                for (String name : MAIL_FOLDERS) {
                    if (folders.size() < max) {
                        folders.add(folderJson(box, name));
                    }
                }
                reply.add("folders", folders);
                reply.addProperty("total", MAIL_FOLDERS.length);
                return reply;
            }
            case "FindItems": {
                List<JsonObject> items = new ArrayList<>(folder(box, Json.str(request, "folder")));
                items.sort((a, b) -> Long.compare(Json.lng(a, "received", 0), Json.lng(b, "received", 0)));
                int max = (int) Json.lng(request, "max", Integer.MAX_VALUE);
                JsonArray out = new JsonArray();
                // Oldest first; a smaller page keeps the newest.
                for (int i = Math.max(0, items.size() - max); i < items.size(); i++) {
                    out.add(summary(items.get(i)));
                }
                reply.add("items", out);
                reply.addProperty("total", items.size());
                return reply;
            }
            case "FindAppointments": {
                long start = Json.lng(request, "start", 0);
                long end = Json.lng(request, "end", Long.MAX_VALUE);
                int max = (int) Json.lng(request, "max", Integer.MAX_VALUE);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject item : folder(box, "Calendar")) {
                    if (Json.lng(item, "start", 0) < end && Json.lng(item, "end", 0) > start) {
                        found.add(item);
                    }
                }
                found.sort((a, b) -> Long.compare(Json.lng(a, "start", 0), Json.lng(b, "start", 0)));
                JsonArray out = new JsonArray();
                for (int i = 0; i < found.size() && i < max; i++) {
                    out.add(summary(found.get(i)));
                }
                reply.add("items", out);
                reply.addProperty("total", found.size());
                return reply;
            }
            case "GetItems": {
                boolean mime = Json.strings(request, "props").contains("MimeContent");
                JsonArray out = new JsonArray();
                for (String id : Json.strings(request, "ids")) {
                    JsonObject item = find(box, id);
                    if (item == null) {
                        // One unknown id fails the whole request and returns no items. Exchange's
                        // GetItem instead gives a separate response message per id, so the other
                        // items still come back.
                        throw new MailError(500, "ErrorItemNotFound: " + id);
                    }
                    JsonObject full = full(item);
                    if (mime) {
                        full.addProperty("mime", mime(item));
                    }
                    out.add(full);
                }
                reply.add("items", out);
                return reply;
            }
            case "CreateItem": {
                JsonObject given = Json.obj(request, "item");
                JsonObject item = newMessage(box, System.currentTimeMillis());
                item.addProperty("subject", Json.str(given, "subject"));
                item.add("from", address(box.email));
                for (String key : new String[]{"to", "cc", "bcc", "attachments"}) {
                    if (given.has(key) && given.get(key).isJsonArray()) {
                        item.add(key, given.getAsJsonArray(key));
                    }
                }
                JsonObject body = Json.obj(given, "body");
                item.add("body", body == null ? body("") : body);
                item.addProperty("isDraft", true);
                item.addProperty("isRead", true);
                item.addProperty("isFromMe", true);
                box.folders.get("Drafts").add(item);
                reply.addProperty("id", Json.str(item, "id"));
                return reply;
            }
            case "SendItem": {
                String id = Json.str(request, "id");
                JsonObject item = find(box, id);
                if (item == null || !box.folders.get("Drafts").remove(item)) {
                    throw new MailError(500, "ErrorItemNotFound: no draft " + id);
                }
                long now = System.currentTimeMillis();
                item.addProperty("isDraft", false);
                item.addProperty("received", now);
                // A sent copy is kept only when saveIn is exactly SentItems; any other value, or
                // none, drops the sender's copy. Exchange's SendItem can save the copy into any
                // folder it is given.
                if ("SentItems".equals(Json.str(request, "saveIn"))) {
                    box.folders.get("SentItems").add(item);
                }
                deliver(item, now);
                return reply;
            }
            // Only the read flag is applied, and every other field of the request is ignored.
            // Exchange's UpdateItem sets whichever properties the update carries.
            case "UpdateItem": {
                JsonObject item = require(box, Json.str(request, "id"));
                if (request.has("isRead")) {
                    item.addProperty("isRead", Json.bool(request, "isRead"));
                }
                return reply;
            }
            // The moved item keeps its id, and the reply is empty. Exchange's MoveItem returns a
            // new id for the moved item.
            case "MoveItem": {
                JsonObject item = require(box, Json.str(request, "id"));
                List<JsonObject> to = folder(box, Json.str(request, "folder"));
                box.folders.get(folderOf(box, item)).remove(item);
                to.add(item);
                return reply;
            }
            // The item is removed outright, and no field but id is read. Exchange's DeleteItem
            // also offers soft deletion and moving the item to Deleted Items.
            case "DeleteItem": {
                String id = Json.str(request, "id");
                JsonObject item = require(box, id);
                box.folders.get(folderOf(box, item)).remove(item);
                return reply;
            }
            default:
                throw new MailError(400, "Unknown operation " + op);
        }
    }

    /** A copy in the Inbox of every recipient with a mailbox here; Bcc stays with the sender. */
    private void deliver(JsonObject item, long now) {
        List<String> done = new ArrayList<>();
        for (String key : new String[]{"to", "cc", "bcc"}) {
            for (JsonElement e : Json.arr(item, key)) {
                String email = Json.str(e.getAsJsonObject(), "address");
                Mailbox target = email == null ? null : mailboxes.get(email.toLowerCase(Locale.US));
                if (target == null || done.contains(target.email)) {
                    continue;
                }
                done.add(target.email);
                JsonObject copy = item.deepCopy();
                copy.addProperty("id", UUID.randomUUID().toString());
                copy.add("bcc", new JsonArray());
                copy.addProperty("isRead", false);
                copy.addProperty("isFromMe", false);
                copy.addProperty("isDraft", false);
                copy.addProperty("received", now);
                target.folders.get("Inbox").add(copy);
            }
        }
    }

    private List<JsonObject> folder(Mailbox box, String name) {
        List<JsonObject> items = box.folders.get(name);
        if (items == null) {
            throw new MailError(500, "ErrorFolderNotFound: " + name);
        }
        return items;
    }

    private JsonObject folderJson(Mailbox box, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        if ("Root".equals(name)) {
            o.addProperty("displayName", "Top of Information Store");
            o.addProperty("total", 0);
            o.addProperty("unread", 0);
            return o;
        }
        List<JsonObject> items = folder(box, name);
        int unread = 0;
        for (JsonObject item : items) {
            if (!Json.bool(item, "isRead")) {
                unread++;
            }
        }
        // As Exchange shows them: "Deleted Items" for DeletedItems, "Junk Email" for JunkEmail.
        o.addProperty("displayName", name.replaceAll("([a-z])([A-Z])", "$1 $2"));
        o.addProperty("total", items.size());
        o.addProperty("unread", unread);
        return o;
    }

    private static JsonObject find(Mailbox box, String id) {
        for (List<JsonObject> items : box.folders.values()) {
            for (JsonObject item : items) {
                if (item.get("id").getAsString().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    private static JsonObject require(Mailbox box, String id) {
        JsonObject item = find(box, id);
        if (item == null) {
            throw new MailError(500, "ErrorItemNotFound: " + id);
        }
        return item;
    }

    private static String folderOf(Mailbox box, JsonObject item) {
        for (Map.Entry<String, List<JsonObject>> folder : box.folders.entrySet()) {
            if (folder.getValue().contains(item)) {
                return folder.getKey();
            }
        }
        return null;
    }

    /** What a search returns of an item: no body, attachments or attendees. */
    private JsonObject summary(JsonObject item) {
        JsonObject o = item.deepCopy();
        o.remove("body");
        o.remove("attachments");
        o.remove("required");
        o.remove("optional");
        o.remove("messageId");
        o.addProperty("hasAttachments", Json.arr(item, "attachments").size() > 0);
        o.addProperty("size", "IPM.Note".equals(Json.str(item, "itemClass"))
                ? mime(item).getBytes(StandardCharsets.UTF_8).length : 0);
        JsonArray headers = new JsonArray();
        if (item.has("messageId")) {
            JsonObject header = new JsonObject();
            header.addProperty("name", "Message-ID");
            header.addProperty("value", Json.str(item, "messageId"));
            headers.add(header);
        }
        o.add("headers", headers);
        return o;
    }

    /** An item with all its properties (attachment contents stay on the server). */
    private JsonObject full(JsonObject item) {
        JsonObject o = summary(item);
        if (item.has("body")) {
            o.add("body", item.get("body"));
        }
        if (item.has("required")) {
            o.add("required", item.get("required"));
            o.add("optional", item.get("optional"));
        }
        return o;
    }

    // ---- MIME ----

    private static String encodeWord(String s) {
        if (s == null) {
            return "";
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 126 || s.charAt(i) < 32) {
                return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)) + "?=";
            }
        }
        return s;
    }

    private static String addressList(JsonArray list) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            if (sb.length() > 0) {
                sb.append(", ");
            }
            String name = Json.str(a, "name");
            if (name != null && !name.isEmpty()) {
                sb.append('"').append(encodeWord(name.replace("\"", ""))).append("\" ");
                sb.append('<').append(Json.str(a, "address")).append('>');
            } else {
                sb.append(Json.str(a, "address"));
            }
        }
        return sb.toString();
    }

    private static String base64Lines(byte[] data) {
        return Base64.getMimeEncoder(76, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data);
    }

    /** The message as MIME text: headers, HTML body, attachments (base64). */
    static String mime(JsonObject item) {
        StringBuilder sb = new StringBuilder();
        JsonObject from = Json.obj(item, "from");
        if (from != null) {
            JsonArray one = new JsonArray();
            one.add(from);
            sb.append("From: ").append(addressList(one)).append("\r\n");
        }
        sb.append("To: ").append(addressList(Json.arr(item, "to"))).append("\r\n");
        if (Json.arr(item, "cc").size() > 0) {
            sb.append("Cc: ").append(addressList(Json.arr(item, "cc"))).append("\r\n");
        }
        if (Json.arr(item, "bcc").size() > 0) {
            sb.append("Bcc: ").append(addressList(Json.arr(item, "bcc"))).append("\r\n");
        }
        sb.append("Subject: ").append(encodeWord(Json.str(item, "subject"))).append("\r\n");
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
        sb.append("Date: ").append(rfc822.format(new Date(Json.lng(item, "received", 0)))).append("\r\n");
        sb.append("Message-ID: ").append(Json.str(item, "messageId")).append("\r\n");
        sb.append("MIME-Version: 1.0\r\n");
        JsonObject body = Json.obj(item, "body");
        String text = body == null ? "" : Json.str(body, "text");
        String type = body != null && "Text".equals(Json.str(body, "type")) ? "text/plain" : "text/html";
        String textPart = "Content-Type: " + type + "; charset=utf-8\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + base64Lines((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)) + "\r\n";
        JsonArray attachments = Json.arr(item, "attachments");
        if (attachments.size() == 0) {
            return sb.append(textPart).toString();
        }
        String boundary = "----=_Part_" + Json.str(item, "id").replace("-", "");
        sb.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        sb.append("--").append(boundary).append("\r\n").append(textPart);
        for (JsonElement e : attachments) {
            JsonObject a = e.getAsJsonObject();
            byte[] data = Base64.getDecoder().decode(Json.str(a, "content"));
            String name = encodeWord(Json.str(a, "name"));
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Type: ").append(Json.str(a, "contentType")).append("; name=\"").append(name).append("\"\r\n");
            sb.append("Content-Disposition: attachment; filename=\"").append(name).append("\"; size=").append(data.length).append("\r\n");
            sb.append("Content-Transfer-Encoding: base64\r\n\r\n");
            sb.append(base64Lines(data)).append("\r\n");
        }
        sb.append("--").append(boundary).append("--\r\n");
        return sb.toString();
    }
}
