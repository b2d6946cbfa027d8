package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The server's whole state, in memory, seeded from seed.json. Entities keep the app's JSON shapes
 * (JsonObject), so what one call changes the next returns as it is. Callers hold the lock on this
 * object (the router runs every handler under it; the IM server takes it while routing).
 */
final class Store {

    static final String SEED = "seed.json";

    static final class Token {
        String accessToken;
        String refreshToken;
        String userId;
        String clientId;
        long issuedTime;
        long expireTime;
        boolean temporary;

        JsonObject toJson(boolean initialPassword) {
            JsonObject o = new JsonObject();
            o.addProperty("access_token", accessToken);
            o.addProperty("refresh_token", refreshToken);
            o.addProperty("issued_time", String.valueOf(issuedTime));
            o.addProperty("expire_time", expireTime);
            o.addProperty("client_id", clientId);
            o.addProperty("initial_password", initialPassword);
            return o;
        }
    }

    static final class UserRec {
        JsonObject json;
        String password;
        boolean initialPassword;
        final LinkedHashSet<String> contacts = new LinkedHashSet<>();
        /** Settings of this user's chats with other users, by the other user's id. */
        final Map<String, JsonObject> chatSettings = new HashMap<>();
        /** Friend requests this user received: the requesting user ids. */
        final LinkedHashSet<String> friendRequests = new LinkedHashSet<>();
        /** Messages that arrived while the user had no IM connection. */
        final List<JsonObject> offline = new ArrayList<>();
        /** Installed apps, by org code. */
        final Map<String, LinkedHashSet<String>> installed = new HashMap<>();
        /** Wallet: fortunes, integration, phone, pay_password. */
        JsonObject wallet = new JsonObject();

        String id() {
            return Json.str(json, "user_id");
        }
    }

    static final class OrgRec {
        JsonObject json;
        JsonObject settings;
        JsonArray dataSchemas = new JsonArray();
        final List<String> admins = new ArrayList<>();
        /** Departments by id, in seed order: id, name, parent. */
        final LinkedHashMap<String, JsonObject> departments = new LinkedHashMap<>();
        final List<JsonObject> applyings = new ArrayList<>();
        final List<JsonObject> advertisements = new ArrayList<>();
        final List<JsonObject> shortcuts = new ArrayList<>();

        String code() {
            return Json.str(json, "org_code");
        }

        String rootDepartment() {
            for (JsonObject d : departments.values()) {
                if (Json.str(d, "parent") == null) {
                    return Json.str(d, "id");
                }
            }
            return null;
        }
    }

    static final class DiscussionRec {
        JsonObject json;
        JsonObject settings = new JsonObject();
        /** notify_enabled etc. of each member's own view of the discussion. */
        final Map<String, JsonObject> conversationSettings = new HashMap<>();
        /** READ, RECEIVED or UNRECEIVED per member. */
        final Map<String, String> states = new HashMap<>();

        String id() {
            return Json.str(json, "discussion_id");
        }

        JsonArray members() {
            return json.getAsJsonArray("members");
        }

        boolean isMember(String userId) {
            return member(userId) != null;
        }

        JsonObject member(String userId) {
            for (JsonElement m : members()) {
                if (userId != null && userId.equals(Json.str(m.getAsJsonObject(), "user_id"))) {
                    return m.getAsJsonObject();
                }
            }
            return null;
        }

        List<String> memberIds() {
            List<String> ids = new ArrayList<>();
            for (JsonElement m : members()) {
                ids.add(Json.str(m.getAsJsonObject(), "user_id"));
            }
            return ids;
        }

        String ownerId() {
            JsonObject owner = Json.obj(json, "owner");
            return owner == null ? null : Json.str(owner, "user_id");
        }
    }

    static final class Media {
        String id;
        byte[] data;
        String name;
        String type;
        String owner;
        long time;
    }

    private final SecureRandom random = new SecureRandom();

    /** The IM server messages from HTTP calls (bings) go out through; null when none runs. */
    ImServer im;

    String tenantId;
    String domainId;
    long tokenTtlMs;
    boolean encryptImSocket;
    JsonObject domainSettings;

    final LinkedHashMap<String, UserRec> users = new LinkedHashMap<>();
    final LinkedHashMap<String, OrgRec> orgs = new LinkedHashMap<>();
    final LinkedHashMap<String, JsonObject> employees = new LinkedHashMap<>();
    final LinkedHashMap<String, DiscussionRec> discussions = new LinkedHashMap<>();
    final LinkedHashMap<String, JsonObject> apps = new LinkedHashMap<>();
    final Map<String, Media> media = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    /** Every chat message the IM server routed, in order: the history. */
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> bings = new ArrayList<>();
    final Map<String, JsonObject> bingStates = new HashMap<>();
    final Map<String, JsonObject> qrcodes = new HashMap<>();
    final Map<String, JsonObject> envelopes = new HashMap<>();
    final Map<String, JsonObject> secureCodes = new HashMap<>();
    final Map<String, JsonObject> captchaKeys = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    /** Wrong passwords in a row, by login name (lower case); from the third on a login needs a captcha. */
    final Map<String, Integer> loginFailures = new HashMap<>();
    final Map<String, JsonObject> tickets = new HashMap<>();
    final Set<String> confirmedAgreements = new LinkedHashSet<>();
    final Map<String, JsonObject> dropbox = new HashMap<>();
    /** Cloud disk settings (CloudDiskConfig JSON: source_id, read_only) by source id; none stored: read-write. */
    final Map<String, JsonObject> dropboxSettings = new HashMap<>();
    /** Plain records of calls that only leave a trace: feedback, punches, discussion actions, qrcode actions. */
    final Map<String, List<JsonObject>> records = new HashMap<>();

    static Store load() {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException(SEED + " is not on the class path (stubs/server/resources)");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(new JsonParser().parse(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Store(JsonObject seed) {
        tenantId = Json.str(seed, "tenant_id");
        domainId = Json.str(seed, "domain_id");
        tokenTtlMs = Json.lng(seed, "token_ttl_seconds", 7 * 24 * 3600) * 1000L;
        encryptImSocket = Json.bool(seed, "encrypt_im_socket");
        domainSettings = Json.obj(seed, "domain_settings");
        for (JsonElement e : Json.arr(seed, "generated_images")) {
            JsonObject g = e.getAsJsonObject();
            int w = (int) Json.lng(g, "width", 96);
            int h = (int) Json.lng(g, "height", 96);
            putMedia(Json.str(g, "media_id"), Images.solidPng(Json.str(g, "color"), w, h), Json.str(g, "media_id") + ".png", "image/png", null);
        }
        for (JsonElement e : Json.arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            UserRec rec = new UserRec();
            rec.password = Json.str(u, "password");
            rec.initialPassword = Json.bool(u, "initial_password");
            for (JsonElement c : Json.arr(u, "contacts")) {
                rec.contacts.add(c.getAsString());
            }
            if (u.has("wallet")) {
                rec.wallet = u.getAsJsonObject("wallet");
            }
            for (String key : new String[]{"password", "initial_password", "contacts", "wallet"}) {
                u.remove(key);
            }
            rec.json = u;
            users.put(rec.id(), rec);
        }
        for (JsonElement e : Json.arr(seed, "orgs")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            OrgRec rec = new OrgRec();
            rec.settings = Json.obj(o, "settings");
            if (o.has("data_schemas")) {
                rec.dataSchemas = o.getAsJsonArray("data_schemas");
            }
            for (JsonElement a : Json.arr(o, "admins")) {
                rec.admins.add(a.getAsString());
            }
            for (JsonElement d : Json.arr(o, "departments")) {
                rec.departments.put(Json.str(d.getAsJsonObject(), "id"), d.getAsJsonObject());
            }
            for (JsonElement a : Json.arr(o, "applyings")) {
                rec.applyings.add(a.getAsJsonObject());
            }
            for (JsonElement a : Json.arr(o, "advertisements")) {
                rec.advertisements.add(a.getAsJsonObject());
            }
            for (JsonElement a : Json.arr(o, "shortcuts")) {
                rec.shortcuts.add(a.getAsJsonObject());
            }
            for (String key : new String[]{"settings", "data_schemas", "admins", "departments", "applyings", "advertisements", "shortcuts"}) {
                o.remove(key);
            }
            rec.json = o;
            orgs.put(rec.code(), rec);
        }
        for (JsonElement e : Json.arr(seed, "employees")) {
            JsonObject emp = e.getAsJsonObject().deepCopy();
            employees.put(Json.str(emp, "id"), emp);
        }
        for (JsonElement e : Json.arr(seed, "discussions")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            DiscussionRec rec = new DiscussionRec();
            if (d.has("settings")) {
                rec.settings = d.getAsJsonObject("settings");
                d.remove("settings");
            }
            rec.json = d;
            for (JsonElement m : rec.members()) {
                m.getAsJsonObject().addProperty("discussion_id", rec.id());
            }
            discussions.put(rec.id(), rec);
        }
        for (JsonElement e : Json.arr(seed, "apps")) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            apps.put(Json.str(app, "app_id"), app);
        }
        // Every member starts with the apps of the orgs they belong to installed.
        for (UserRec user : users.values()) {
            for (OrgRec org : orgsOf(user.id())) {
                LinkedHashSet<String> set = new LinkedHashSet<>();
                for (JsonObject app : apps.values()) {
                    if (org.code().equals(Json.str(app, "org_id"))) {
                        set.add(Json.str(app, "app_id"));
                    }
                }
                user.installed.put(org.code(), set);
            }
        }
    }

    // ------------------------------------------------------------------ ids and tokens

    String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    Token issueToken(String userId, String clientId, long ttlMs, boolean temporary) {
        Token t = new Token();
        t.accessToken = newId();
        t.refreshToken = newId();
        t.userId = userId;
        t.clientId = clientId;
        t.issuedTime = System.currentTimeMillis();
        t.expireTime = t.issuedTime + ttlMs;
        t.temporary = temporary;
        tokens.put(t.accessToken, t);
        return t;
    }

    /** The live token with this access token, or null (unknown or expired; an expired one is dropped). */
    Token session(String accessToken) {
        if (accessToken == null) {
            return null;
        }
        Token t = tokens.get(accessToken);
        if (t == null) {
            return null;
        }
        if (t.expireTime <= System.currentTimeMillis()) {
            tokens.remove(accessToken);
            return null;
        }
        return t;
    }

    /** The newest live login token of the user, or null when the user is not logged in. */
    Token liveSessionOf(String userId) {
        Token best = null;
        for (Token t : new ArrayList<>(tokens.values())) {
            if (t.userId.equals(userId) && !t.temporary && session(t.accessToken) != null
                    && (best == null || t.issuedTime >= best.issuedTime)) {
                best = t;
            }
        }
        return best;
    }

    void revokeTokensOf(String userId) {
        tokens.values().removeIf(t -> t.userId.equals(userId));
    }

    // ------------------------------------------------------------------ lookups

    UserRec user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    UserRec requireUser(String userId) {
        UserRec u = user(userId);
        if (u == null) {
            throw ApiError.fail(201021, "user not found: " + userId);
        }
        return u;
    }

    /** The user whose username, mobile, email or id is the login name (case-insensitive). */
    UserRec findByLoginName(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        int at = n.lastIndexOf('@');
        String withoutDomain = at > 0 && domainId != null && n.substring(at + 1).equalsIgnoreCase(domainId) ? n.substring(0, at) : n;
        for (UserRec u : users.values()) {
            for (String key : new String[]{"username", "mobile", "email", "user_id"}) {
                String v = Json.str(u.json, key);
                if (v != null && !v.isEmpty() && (v.equalsIgnoreCase(n) || v.equalsIgnoreCase(withoutDomain))) {
                    return u;
                }
            }
        }
        return null;
    }

    OrgRec requireOrg(String code) {
        OrgRec o = code == null ? null : orgs.get(code);
        if (o == null) {
            throw ApiError.fail(202001, "organization not found: " + code);
        }
        return o;
    }

    DiscussionRec requireDiscussion(String id) {
        DiscussionRec d = id == null ? null : discussions.get(id);
        if (d == null) {
            throw ApiError.fail(203001, "discussion not found: " + id);
        }
        return d;
    }

    List<JsonObject> employeesOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : employees.values()) {
            if (userId.equals(Json.str(e, "user_id"))) {
                list.add(e);
            }
        }
        return list;
    }

    JsonObject employeeOf(String userId, String orgCode) {
        for (JsonObject e : employeesOf(userId)) {
            if (orgCode.equals(Json.str(e, "org_code"))) {
                return e;
            }
        }
        return null;
    }

    List<OrgRec> orgsOf(String userId) {
        List<OrgRec> list = new ArrayList<>();
        for (OrgRec org : orgs.values()) {
            if (employeeOf(userId, org.code()) != null) {
                list.add(org);
            }
        }
        return list;
    }

    boolean isOrgAdmin(String userId, OrgRec org) {
        return org.admins.contains(userId) || userId.equals(Json.str(org.json, "owner"));
    }

    /** The department ids of an employee (the org_id of each position). */
    static List<String> departmentsOf(JsonObject employee) {
        List<String> ids = new ArrayList<>();
        for (JsonElement p : Json.arr(employee, "positions")) {
            String id = Json.str(p.getAsJsonObject(), "org_id");
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Users who share an org with the user, or are in the user's contacts, or the user. */
    boolean canSee(String viewerId, String targetId) {
        if (viewerId.equals(targetId)) {
            return true;
        }
        UserRec viewer = user(viewerId);
        if (viewer != null && viewer.contacts.contains(targetId)) {
            return true;
        }
        for (OrgRec org : orgsOf(viewerId)) {
            if (employeeOf(targetId, org.code()) != null) {
                return true;
            }
        }
        for (DiscussionRec d : discussions.values()) {
            if (d.isMember(viewerId) && d.isMember(targetId)) {
                return true;
            }
        }
        return false;
    }

    Media putMedia(String id, byte[] data, String name, String type, String owner) {
        Media m = new Media();
        m.id = id;
        m.data = data;
        m.name = name;
        m.type = type;
        m.owner = owner;
        m.time = System.currentTimeMillis();
        media.put(id, m);
        return m;
    }

    void record(String kind, JsonObject entry) {
        entry.addProperty("time", System.currentTimeMillis());
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }

    List<JsonObject> records(String kind) {
        List<JsonObject> list = records.get(kind);
        return list == null ? new ArrayList<>() : list;
    }

    static JsonArray toArray(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }
}
