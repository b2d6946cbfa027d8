package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Users: the login user, user queries, contacts (starred users), profile, avatar, password,
 * favorites, friend requests, visibility and the settings of a chat with a user.
 */
final class UserRoutes {

    static final int WRONG_OLD_PASSWORD = 201011;
    static final int WEAK_PASSWORD = 201012;
    static final int NAME_CHANGE_DISABLED = 201013;
    static final int NOT_VISIBLE = 201022;

    private UserRoutes() {
    }

    static void register(Router r) {
        r.get("user", req -> Res.ok(req.store.requireUser(req.auth().userId).json));

        r.get("domains/{d}/users/{u}", req -> {
            Store.Token token = req.auth();
            return Res.ok(visibleUser(req.store, token.userId, req.p("u")));
        });

        // field = id or username, value = "value@domain".
        r.get("users/query", req -> {
            Store.Token token = req.auth();
            String value = req.q("value");
            if (value == null) {
                throw ApiError.fail(400, "value is missing");
            }
            int at = value.lastIndexOf('@');
            String name = at > 0 ? value.substring(0, at) : value;
            Store.UserRec found = null;
            for (Store.UserRec u : req.store.users.values()) {
                String v = Json.str(u.json, "username".equals(req.q("field")) ? "username" : "user_id");
                if (name.equalsIgnoreCase(v)) {
                    found = u;
                }
            }
            if (found == null) {
                throw ApiError.fail(201021, "user not found: " + value);
            }
            return Res.ok(visibleUser(req.store, token.userId, found.id()));
        });

        // {"ids":[..]} -> SearchUserResponseJson{result:{users:[..]}}; unknown ids are left out.
        r.post("users/batch", req -> {
            Store.Token token = req.auth();
            JsonObject result = new JsonObject();
            result.add("users", users(req.store, token.userId, Json.strings(req.json(), "ids")));
            return Res.ok(result);
        });

        // ids=a,b, -> ContactResponseJSON{result:[..]}
        r.get("users", req -> {
            Store.Token token = req.auth();
            return Res.ok(users(req.store, token.userId, Json.split(req.q("ids"))));
        });

        // UserUpdateRequest: only the fields sent change.
        r.post("users/{u}/profile", req -> {
            Store.UserRec user = self(req, req.p("u"));
            JsonObject body = req.json();
            if (body.has("name") && !body.get("name").isJsonNull()) {
                JsonObject userSettings = Json.obj(req.store.domainSettings, "user_settings");
                if (userSettings != null && userSettings.has("name_modification_enabled")
                        && !Json.bool(userSettings, "name_modification_enabled")) {
                    throw ApiError.fail(NAME_CHANGE_DISABLED, "Changing the name is not allowed");
                }
            }
            for (String key : new String[]{"name", "phone", "email", "birthday", "gender"}) {
                if (body.has(key) && !body.get(key).isJsonNull()) {
                    user.json.addProperty(key, Json.str(body, key));
                }
            }
            if (body.has("name") && !body.get("name").isJsonNull()) {
                String name = Json.str(body, "name");
                for (JsonObject e : req.store.employeesOf(user.id())) {
                    e.addProperty("name", name);
                }
                renameInDiscussions(req.store, user.id(), "name", name);
            }
            return Res.ok();
        });

        // AvatarUpdateRequest{avatar}: the media id of an uploaded picture.
        r.post("users/{u}/avatar", req -> {
            Store.UserRec user = self(req, req.p("u"));
            String avatar = Json.str(req.json(), "avatar");
            if (avatar == null || !req.store.media.containsKey(avatar)) {
                throw ApiError.fail(202002, "no such media: " + avatar);
            }
            user.json.addProperty("avatar", avatar);
            for (JsonObject e : req.store.employeesOf(user.id())) {
                e.addProperty("avatar", avatar);
            }
            renameInDiscussions(req.store, user.id(), "avatar", avatar);
            return Res.ok();
        });

        // {old_password,new_password} -> ModifyPasswordResponse{result: new LoginToken}; every
        // older token of the user stops working.
        r.post("users/{name}/password", req -> {
            Store.Token token = req.auth();
            Store.UserRec user = req.store.requireUser(token.userId);
            if (!req.p("name").equalsIgnoreCase(Json.str(user.json, "username"))) {
                throw ApiError.forbidden("may only change one's own password");
            }
            JsonObject body = req.json();
            String oldPassword = Json.str(body, "old_password");
            String newPassword = Json.str(body, "new_password");
            if (oldPassword == null || !oldPassword.equals(user.password)) {
                throw ApiError.fail(WRONG_OLD_PASSWORD, "The old password is wrong");
            }
            if (newPassword == null || !strongEnough(req.store, newPassword)) {
                throw ApiError.fail(WEAK_PASSWORD, "The new password does not meet the password rules");
            }
            user.password = newPassword;
            user.initialPassword = false;
            String clientId = token.clientId;
            req.store.revokeTokensOf(user.id());
            Store.Token fresh = req.store.issueToken(user.id(), clientId, req.store.tokenTtlMs, false);
            return Res.ok(fresh.toJson(false));
        });

        // Starring and unstarring a contact; the user's devices get a CONTACT notice (ADDED,
        // REMOVED) naming the contact, so each keeps the same starred contacts.
        r.post("users/{me}/favorites/{t}", req -> {
            Store.UserRec me = self(req, req.p("me"));
            Store.UserRec contact = req.store.requireUser(req.p("t"));
            me.contacts.add(contact.id());
            contactNotice(req.store, me, contact, "ADDED");
            return Res.ok();
        });

        r.delete("users/{me}/favorites/{t}", req -> {
            Store.UserRec me = self(req, req.p("me"));
            if (me.contacts.remove(req.p("t")) && req.store.user(req.p("t")) != null) {
                contactNotice(req.store, me, req.store.user(req.p("t")), "REMOVED");
            }
            return Res.ok();
        });

        r.post("users/{me}/friends/{t}", req -> {
            Store.UserRec me = self(req, req.p("me"));
            Store.UserRec target = req.store.requireUser(req.p("t"));
            if (target.id().equals(me.id())) {
                throw ApiError.fail(201023, "cannot befriend oneself");
            }
            target.friendRequests.add(me.id());
            // The other user's friend helper session shows the request.
            JsonObject body = new JsonObject();
            body.addProperty("notice_type", "FRIEND");
            body.addProperty("operation", "APPLYING");
            body.add("addresser", ImServer.profile(me));
            body.addProperty("content", Json.str(me.json, "name") + " wants to add you as a friend");
            ImServer.sendNotice(req.store, "FRIEND_HELPER", target.id(), body);
            return Res.ok();
        });

        // The stand-in keeps friend requests only: ending a friendship leaves neither user asking.
        r.delete("users/{me}/friends/{t}", req -> {
            Store.UserRec me = self(req, req.p("me"));
            Store.UserRec target = req.store.requireUser(req.p("t"));
            target.friendRequests.remove(me.id());
            me.friendRequests.remove(target.id());
            return Res.ok();
        });

        // CheckVisibleRequestJson{tokens}: user ids, usernames or "id@domain".
        r.post("users/visible", req -> {
            Store.Token token = req.auth();
            JsonArray visible = new JsonArray();
            JsonArray invisible = new JsonArray();
            for (String t : Json.strings(req.json(), "tokens")) {
                Store.UserRec u = req.store.findByLoginName(t);
                if (u != null && req.store.canSee(token.userId, u.id())) {
                    visible.add(t);
                } else {
                    invisible.add(t);
                }
            }
            JsonObject result = new JsonObject();
            result.add("visible_list", visible);
            result.add("invisible_list", invisible);
            return Res.ok(result);
        });

        r.get("users/{me}/conversations/{t}/settings", req -> {
            Store.UserRec me = self(req, req.p("me"));
            return Res.ok(chatSettings(me, req.p("t")));
        });

        // UserSettingsRequest: a null flag stays as it is. The target is a user or a discussion.
        r.post("users/{me}/conversations/{t}/settings", req -> {
            Store.UserRec me = self(req, req.p("me"));
            if (req.store.user(req.p("t")) == null) {
                req.store.requireDiscussion(req.p("t"));
            }
            JsonObject settings = chatSettings(me, req.p("t"));
            JsonObject body = req.json();
            for (String key : new String[]{"weixin_sync_enabled", "notify_enabled"}) {
                if (body.has(key) && !body.get(key).isJsonNull()) {
                    settings.addProperty(key, Json.bool(body, key));
                }
            }
            return Res.ok(settings);
        });

        // The user's starred contacts: ContactSyncResponse{result:[User]}.
        r.get("domains/{d}/users/{u}/contacts", req -> {
            Store.Token token = req.authUser(req.p("u"));
            Store.UserRec me = req.store.requireUser(token.userId);
            JsonArray result = new JsonArray();
            for (String id : me.contacts) {
                Store.UserRec c = req.store.user(id);
                if (c != null) {
                    result.add(c.json);
                }
            }
            return Res.ok(result);
        });
    }

    /** The token user, who must be the user the path names. */
    static Store.UserRec self(Req req, String userId) {
        Store.Token token = req.auth();
        if (!token.userId.equals(userId)) {
            throw ApiError.forbidden("not the login user");
        }
        return req.store.requireUser(userId);
    }

    static JsonObject visibleUser(Store store, String viewerId, String userId) {
        Store.UserRec user = store.requireUser(userId);
        if (!store.canSee(viewerId, userId)) {
            throw ApiError.fail(NOT_VISIBLE, "user not visible");
        }
        return user.json;
    }

    static JsonArray users(Store store, String viewerId, List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            Store.UserRec u = store.user(id);
            if (u != null && store.canSee(viewerId, id)) {
                list.add(u.json);
            }
        }
        return list;
    }

    static JsonObject chatSettings(Store.UserRec me, String otherId) {
        return me.chatSettings.computeIfAbsent(otherId, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("weixin_sync_enabled", false);
            o.addProperty("notify_enabled", true);
            return o;
        });
    }

    /** A new password must match one of the domain's password patterns, when it has any. */
    static boolean strongEnough(Store store, String password) {
        JsonArray regexs = Json.arr(Json.obj(store.domainSettings, "user_settings"), "password_regexs");
        if (regexs.size() == 0) {
            return !password.isEmpty();
        }
        for (JsonElement e : regexs) {
            if (Pattern.compile(e.getAsString()).matcher(password).matches()) {
                return true;
            }
        }
        return false;
    }

    private static void renameInDiscussions(Store store, String userId, String key, String value) {
        for (Store.DiscussionRec d : store.discussions.values()) {
            JsonObject m = d.member(userId);
            if (m != null) {
                m.addProperty(key, value);
            }
        }
    }

    /** A CONTACT notice (ContactNotifyMessage) to the user's own connections. */
    private static void contactNotice(Store store, Store.UserRec me, Store.UserRec contact, String operation) {
        JsonObject body = new JsonObject();
        body.addProperty("notice_type", "CONTACT");
        body.addProperty("operation", operation);
        body.add("contact", ImServer.profile(contact));
        ImServer.sendNotice(store, me.id(), me.id(), body);
    }
}
