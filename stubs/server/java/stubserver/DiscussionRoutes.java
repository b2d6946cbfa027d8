package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Discussions (group chats): lists, queries, create, members, name/notice/avatar, settings,
 * read states, and the actions and link previews posted from a chat.
 */
final class DiscussionRoutes {

    static final int NOT_MEMBER = 203002;
    static final int OWNER_ONLY = 203004;
    static final int HAS_OWNER = 203005;
    static final int BAD_PIN = 203006;

    private DiscussionRoutes() {
    }

    static void register(Router r) {
        // DiscussionListResponseJson{result:[Discussion with members]}
        r.get("domains/{d}/users/{u}/discussions", req -> {
            Store.Token token = req.authUser(req.p("u"));
            JsonArray result = new JsonArray();
            for (Store.DiscussionRec d : req.store.discussions.values()) {
                if (d.isMember(token.userId)) {
                    result.add(d.json);
                }
            }
            return Res.ok(result);
        });

        // status = READ or RECEIVED,UNRECEIVED or empty for all -> [{discussion_id,status}]
        r.get("domains/{d}/users/{u}/discussion-states", req -> {
            Store.Token token = req.auth();
            if (!token.userId.equals(req.p("u"))) {
                throw ApiError.forbidden("not the login user");
            }
            List<String> wanted = Json.split(req.q("status"));
            JsonArray result = new JsonArray();
            for (Store.DiscussionRec d : req.store.discussions.values()) {
                if (!d.isMember(token.userId)) {
                    continue;
                }
                String state = d.states.getOrDefault(token.userId, "READ");
                if (wanted.isEmpty() || wanted.contains(state)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("discussion_id", d.id());
                    item.addProperty("status", state);
                    result.add(item);
                }
            }
            return Res.ok(result);
        });

        // The discussion without its member list (anyone logged in, e.g. before joining).
        r.get("discussions/{id}", req -> {
            req.auth();
            JsonObject d = req.store.requireDiscussion(req.p("id")).json.deepCopy();
            d.remove("members");
            return Res.ok(d);
        });

        r.get("discussions/{id}/detail", req -> {
            Store.Token token = req.auth();
            Store.DiscussionRec d = member(req, token);
            return Res.ok(d.json);
        });

        r.post("discussions/{id}/name", req -> update(req, "name"));
        r.post("discussions/{id}/notice", req -> update(req, "notice"));
        r.post("discussions/{id}/avatar", req -> update(req, "avatar"));

        r.get("discussions/{id}/settings", req -> {
            Store.Token token = req.auth();
            return Res.ok(settings(member(req, token), token.userId));
        });

        // DiscussionSettingsRequest: the discussion-wide flags change only by its owner; the
        // conversation_settings are the caller's own.
        r.post("discussions/{id}/settings", req -> {
            Store.Token token = req.auth();
            Store.DiscussionRec d = member(req, token);
            JsonObject body = req.json();
            String owner = d.ownerId();
            for (String key : new String[]{"show_nickname", "show_watermark", "weixin_sync_enabled", "owner_control"}) {
                if (body.has(key) && Json.bool(body, key) != Json.bool(d.settings, key)) {
                    if (owner != null && !owner.equals(token.userId)) {
                        throw ApiError.fail(OWNER_ONLY, "Only the owner can change this setting");
                    }
                    d.settings.addProperty(key, Json.bool(body, key));
                }
            }
            JsonObject conversation = Json.obj(body, "conversation_settings");
            if (conversation != null && conversation.has("notify_enabled")) {
                conversationSettings(d, token.userId).addProperty("notify_enabled", Json.bool(conversation, "notify_enabled"));
            }
            return Res.ok(settings(d, token.userId));
        });

        // DiscussionCreateRequest{creator,members,name,intro,notice} -> CreateDiscussionResponseJson
        r.post("discussions", req -> {
            Store.Token token = req.auth();
            JsonObject body = req.json();
            Store.UserRec creator = req.store.requireUser(token.userId);
            long now = System.currentTimeMillis();
            Store.DiscussionRec d = new Store.DiscussionRec();
            d.json = new JsonObject();
            String id = req.store.newId();
            d.json.addProperty("discussion_id", id);
            d.json.addProperty("domain_id", req.store.domainId);
            d.json.add("org_id", null);
            d.json.addProperty("type", "");
            String name = Json.str(body, "name");
            d.json.addProperty("name", name == null ? "" : name);
            d.json.addProperty("pinyin", name == null ? "" : name.toLowerCase().replace(" ", ""));
            d.json.add("avatar", null);
            d.json.addProperty("intro", Json.str(body, "intro") == null ? "" : Json.str(body, "intro"));
            d.json.addProperty("notice", Json.str(body, "notice") == null ? "" : Json.str(body, "notice"));
            JsonObject owner = new JsonObject();
            owner.addProperty("user_id", creator.id());
            owner.addProperty("domain_id", req.store.domainId);
            owner.addProperty("join_time", now);
            owner.addProperty("modify_time", now);
            d.json.add("owner", owner);
            JsonObject created = new JsonObject();
            created.addProperty("user_id", creator.id());
            created.addProperty("domain_id", req.store.domainId);
            created.addProperty("create_time", now);
            d.json.add("creator", created);
            d.json.add("members", new JsonArray());
            addMember(req.store, d, creator.id());
            for (String userId : Json.strings(body, "members")) {
                addMember(req.store, d, userId);
            }
            d.settings.addProperty("show_nickname", false);
            d.settings.addProperty("show_watermark", false);
            d.settings.addProperty("weixin_sync_enabled", false);
            d.settings.addProperty("owner_control", false);
            req.store.discussions.put(id, d);
            return Res.ok(d.json);
        });

        // Members leave (themselves) or are removed (by the owner). An owner who leaves hands
        // the discussion to the next member; a discussion nobody is left in is gone.
        r.delete("discussions/{id}/members", req -> {
            Store.Token token = req.auth();
            Store.DiscussionRec d = member(req, token);
            List<String> ids = Json.split(req.q("user_ids"));
            for (String id : ids) {
                if (!id.equals(token.userId) && !token.userId.equals(d.ownerId())) {
                    throw ApiError.fail(OWNER_ONLY, "Only the owner can remove members");
                }
            }
            for (String id : ids) {
                removeMember(d, id);
            }
            afterMembersLeft(req.store, d);
            return Res.ok();
        });

        // DiscussionActionRequest{type,delivery_id,from,org_id,plan_id}, e.g. SERVE_NO: recorded.
        r.post("discussions/{id}/actions", req -> {
            JsonObject body = req.json();
            Store.Token token = req.authUser(Json.str(body, "from"));
            Store.DiscussionRec d = req.store.requireDiscussion(req.p("id"));
            if (!d.isMember(token.userId)) {
                throw ApiError.fail(NOT_MEMBER, "Not a member of the discussion");
            }
            JsonObject entry = body.deepCopy();
            entry.addProperty("discussion_id", d.id());
            req.store.record("discussion_actions", entry);
            return Res.ok();
        });

        // {"ops":"URL","url":..} -> the link's title, summary and cover, read from the page.
        r.postUnlocked("share/parse", req -> {
            JsonObject body = req.json();
            String url = Json.str(body, "url");
            if (url == null || !"URL".equalsIgnoreCase(Json.str(body, "ops"))) {
                throw ApiError.fail(400, "url is missing");
            }
            return Res.ok(LinkPreview.read(url));
        });
    }

    static Store.DiscussionRec member(Req req, Store.Token token) {
        Store.DiscussionRec d = req.store.requireDiscussion(req.p("id"));
        if (!d.isMember(token.userId)) {
            throw ApiError.fail(NOT_MEMBER, "Not a member of the discussion");
        }
        return d;
    }

    static JsonObject conversationSettings(Store.DiscussionRec d, String userId) {
        return d.conversationSettings.computeIfAbsent(userId, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("notify_enabled", true);
            return o;
        });
    }

    static JsonObject settings(Store.DiscussionRec d, String userId) {
        JsonObject s = d.settings.deepCopy();
        for (String key : new String[]{"show_nickname", "show_watermark", "weixin_sync_enabled", "owner_control"}) {
            if (!s.has(key)) {
                s.addProperty(key, false);
            }
        }
        s.add("conversation_settings", conversationSettings(d, userId).deepCopy());
        return s;
    }

    static void addMember(Store store, Store.DiscussionRec d, String userId) {
        Store.UserRec user = store.user(userId);
        if (user == null || d.isMember(userId)) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("discussion_id", d.id());
        m.addProperty("user_id", userId);
        m.addProperty("domain_id", Json.str(user.json, "domain_id"));
        m.addProperty("join_time", String.valueOf(System.currentTimeMillis()));
        m.addProperty("name", Json.str(user.json, "name"));
        m.addProperty("avatar", Json.str(user.json, "avatar"));
        d.members().add(m);
    }

    static void removeMember(Store.DiscussionRec d, String userId) {
        JsonArray members = d.members();
        for (int i = members.size() - 1; i >= 0; i--) {
            if (userId.equals(Json.str(members.get(i).getAsJsonObject(), "user_id"))) {
                members.remove(i);
            }
        }
        d.states.remove(userId);
        d.conversationSettings.remove(userId);
    }

    private static void afterMembersLeft(Store store, Store.DiscussionRec d) {
        if (d.members().size() == 0) {
            store.discussions.remove(d.id());
            return;
        }
        String owner = d.ownerId();
        if (owner != null && !d.isMember(owner)) {
            setOwner(d, d.memberIds().get(0));
        }
    }

    private static void setOwner(Store.DiscussionRec d, String userId) {
        JsonObject owner = new JsonObject();
        owner.addProperty("user_id", userId);
        owner.addProperty("domain_id", Json.str(d.member(userId), "domain_id"));
        owner.addProperty("join_time", Json.lng(d.member(userId), "join_time", System.currentTimeMillis()));
        owner.addProperty("modify_time", System.currentTimeMillis());
        d.json.add("owner", owner);
    }

    /**
     * The name, notice and avatar endpoints take a raw value for their field, or a JSON request:
     * DiscussionUpdateRequest (name/intro/notice/avatar), DiscussionMemberRequest (ops JOIN, KICK,
     * INVITE) or OwnerTransferRequest (ops OWNER: the caller takes over a discussion without an
     * owner; TRANSFER: the owner hands over to a member).
     */
    static Res update(Req req, String field) {
        Store.Token token = req.auth();
        Store.DiscussionRec d = req.store.requireDiscussion(req.p("id"));
        JsonObject body = req.jsonOrNull();
        String ops = body == null ? null : Json.str(body, "ops");
        if ("INVITE".equalsIgnoreCase(ops)) {
            JsonObject pin = req.store.qrcodes.get(Json.str(body, "pin_code"));
            if (pin == null || !d.id().equals(Json.str(pin, "discussion_id"))
                    || Json.lng(pin, "expire_time", 0) < System.currentTimeMillis()) {
                throw ApiError.fail(BAD_PIN, "The invitation is not valid");
            }
            addMember(req.store, d, token.userId);
            return Res.ok();
        }
        if (!d.isMember(token.userId)) {
            throw ApiError.fail(NOT_MEMBER, "Not a member of the discussion");
        }
        boolean isOwner = token.userId.equals(d.ownerId());
        boolean ownerControl = Json.bool(d.settings, "owner_control") && d.ownerId() != null;
        if ("JOIN".equalsIgnoreCase(ops)) {
            if (ownerControl && !isOwner) {
                throw ApiError.fail(OWNER_ONLY, "Only the owner can add members");
            }
            for (String userId : Json.strings(body, "members")) {
                addMember(req.store, d, userId);
            }
            return Res.ok();
        }
        if ("KICK".equalsIgnoreCase(ops)) {
            List<String> ids = Json.strings(body, "members");
            for (String id : ids) {
                if (!id.equals(token.userId) && !isOwner) {
                    throw ApiError.fail(OWNER_ONLY, "Only the owner can remove members");
                }
            }
            for (String id : ids) {
                removeMember(d, id);
            }
            afterMembersLeft(req.store, d);
            return Res.ok();
        }
        if ("OWNER".equalsIgnoreCase(ops)) {
            String owner = d.ownerId();
            if (owner != null && d.isMember(owner) && !owner.equals(token.userId)) {
                throw ApiError.fail(HAS_OWNER, "The discussion already has an owner");
            }
            setOwner(d, token.userId);
            return Res.ok();
        }
        if ("TRANSFER".equalsIgnoreCase(ops)) {
            String to = Json.str(Json.obj(body, "owner"), "user_id");
            if (!isOwner) {
                throw ApiError.fail(OWNER_ONLY, "Only the owner can hand the discussion over");
            }
            if (to == null || !d.isMember(to)) {
                throw ApiError.fail(NOT_MEMBER, "The new owner is not a member");
            }
            setOwner(d, to);
            return Res.ok();
        }
        if (ownerControl && !isOwner) {
            throw ApiError.fail(OWNER_ONLY, "Only the owner can change the discussion");
        }
        JsonObject changes = new JsonObject();
        if (body != null) {
            for (String key : new String[]{"name", "intro", "notice", "avatar"}) {
                if (body.has(key) && !body.get(key).isJsonNull()) {
                    changes.addProperty(key, Json.str(body, key));
                }
            }
        } else {
            changes.addProperty(field, req.text());
        }
        if (changes.has("name")) {
            String name = Json.str(changes, "name");
            if (name.trim().isEmpty()) {
                throw ApiError.fail(400, "The name is empty");
            }
            changes.addProperty("pinyin", name.toLowerCase().replace(" ", ""));
        }
        for (String key : changes.keySet()) {
            d.json.add(key, changes.get(key));
        }
        return Res.ok();
    }

    static JsonArray ids(JsonArray members) {
        JsonArray ids = new JsonArray();
        for (JsonElement m : members) {
            ids.add(Json.str(m.getAsJsonObject(), "user_id"));
        }
        return ids;
    }
}
