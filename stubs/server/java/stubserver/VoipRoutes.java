package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The call endpoints.
 * <p>
 * Meetings (the app's VoipCallHelper): {@code meetings} creates a call meeting, {@code meetings/{id}}
 * reads it, {@code meetings/{id}/join|reject|leave} and {@code meetings/{id}/members} (invite) change
 * it. Each change is told to the other members over the IM link as a MEETING notice
 * (MeetingPostMessage: operation CREATE, INVITE, JOIN, REJECT, LEAVE or END); a meeting that nobody
 * is in any more ends. Joining answers the join string the Tang engine joins its conference with.
 * <p>
 * Rooms (the engines' stand-ins, stubs/sdk io.agora.rtc and com.tang.gnettangsdk): {@code
 * rtc/rooms/{room}} is a conference of a meeting: its users with their audio status (Tang: 1 VoIP,
 * 2 muted, 4 telephone, 5 telephone muted), audio mute and video switches (Agora), speaking, and
 * who shares a desktop; users join, change their switches, dial a telephone into the room, hang it
 * up and leave; a room ends for everyone. No media.
 */
final class VoipRoutes {

    private static final int MEETING_NOT_FOUND = 205001;
    private static final int NOT_A_MEMBER = 205002;
    private static final int MEETING_ENDED = 205003;
    private static final int ROOM_TOKEN_INVALID = 205004;
    private static final int WRONG_PASSWORD = 205005;

    static final class Meeting {
        String id;
        JsonObject info;
        String voipType;
        String creator;
        /** Asked of members who join without being in the call yet (meetings of discussion notices). */
        String password;
        final LinkedHashMap<String, JsonObject> members = new LinkedHashMap<>();
        final Map<String, String> status = new LinkedHashMap<>();
        boolean ended;
    }

    static final class Room {
        final LinkedHashMap<Long, JsonObject> users = new LinkedHashMap<>();
        final Set<String> tokens = new HashSet<>();
        long nextUid = 1;
        long shareUser;
        boolean ended;
    }

    static final class State {
        final Map<String, Meeting> meetings = new LinkedHashMap<>();
        final Map<String, Room> rooms = new LinkedHashMap<>();
    }

    private static final Map<Store, State> STATES = new WeakHashMap<>();

    private VoipRoutes() {
    }

    static State state(Store store) {
        synchronized (STATES) {
            State state = STATES.get(store);
            if (state == null) {
                state = new State();
                STATES.put(store, state);
            }
            return state;
        }
    }

    static void register(Router r) {
        // {meeting_info {id, type, org_code, avatar}, voip_type, members [{user_id, domain_id, name, avatar}], password?}
        // -> CreateOrQueryMeetingResponseJson; the others get CREATE.
        r.post("meetings", req -> {
            Store.Token token = req.auth();
            JsonObject body = req.json();
            Meeting meeting = new Meeting();
            do { // a number, as the web pages' meeting plugin takes it (MeetingHelper parses an int)
                meeting.id = "1" + req.store.digits(8);
            } while (state(req.store).meetings.containsKey(meeting.id));
            meeting.info = Json.obj(body, "meeting_info");
            meeting.voipType = "VIDEO".equalsIgnoreCase(Json.str(body, "voip_type")) ? "VIDEO" : "VOICE";
            meeting.creator = token.userId;
            meeting.password = Json.str(body, "password");
            addMember(req.store, meeting, token.userId, null);
            for (JsonElement e : Json.arr(body, "members")) {
                JsonObject user = e.getAsJsonObject();
                String userId = Json.str(user, "user_id");
                if (userId != null && req.store.user(userId) != null) {
                    addMember(req.store, meeting, userId, user);
                }
            }
            meeting.status.put(token.userId, "JOINED");
            if (meeting.members.size() < 2) {
                throw ApiError.fail(NOT_A_MEMBER, "a call needs someone to call");
            }
            state(req.store).meetings.put(meeting.id, meeting);
            notice(req.store, meeting, "CREATE", token.userId, new ArrayList<>(meeting.members.keySet()));
            return Res.ok(meetingJson(req.store, meeting));
        });

        r.get("meetings/{id}", req -> {
            Store.Token token = req.auth();
            Meeting meeting = member(req, token);
            return Res.ok(meetingJson(req.store, meeting));
        });

        // {password?} -> JoinConfResponseJson {token: the Tang join string}; the others get JOIN.
        r.post("meetings/{id}/join", req -> {
            Store.Token token = req.auth();
            Meeting meeting = member(req, token);
            if (meeting.ended) {
                throw ApiError.fail(MEETING_ENDED, "the call is over");
            }
            if (meeting.password != null && !"JOINED".equals(meeting.status.get(token.userId))
                    && !meeting.password.equals(Json.str(req.json(), "password"))) {
                throw ApiError.fail(WRONG_PASSWORD, "wrong meeting password");
            }
            String previous = meeting.status.put(token.userId, "JOINED");
            if (!"JOINED".equals(previous)) {
                notice(req.store, meeting, "JOIN", token.userId, null);
            }
            Room room = room(req.store, meeting.id);
            String roomToken = req.store.newId();
            room.tokens.add(roomToken);
            JsonObject join = new JsonObject();
            join.addProperty("server", req.baseUrl);
            join.addProperty("room", meeting.id);
            join.addProperty("token", roomToken);
            join.addProperty("user", token.userId);
            JsonObject result = new JsonObject();
            result.addProperty("token", join.toString());
            return Res.ok(result);
        });

        r.post("meetings/{id}/reject", req -> {
            Store.Token token = req.auth();
            Meeting meeting = member(req, token);
            if (!meeting.ended && !"REJECTED".equals(meeting.status.get(token.userId))) {
                meeting.status.put(token.userId, "REJECTED");
                notice(req.store, meeting, "REJECT", token.userId, null);
                endIfEmpty(req.store, meeting, token.userId);
            }
            return Res.ok();
        });

        r.post("meetings/{id}/leave", req -> {
            Store.Token token = req.auth();
            Meeting meeting = member(req, token);
            if (!meeting.ended && !"LEFT".equals(meeting.status.get(token.userId))) {
                meeting.status.put(token.userId, "LEFT");
                notice(req.store, meeting, "LEAVE", token.userId, null);
                endIfEmpty(req.store, meeting, token.userId);
            }
            return Res.ok();
        });

        // {members [{user_id, domain_id, name, avatar}]} -> InviteMembersResponseJson {result: [member]}; INVITE to all.
        r.post("meetings/{id}/members", req -> {
            Store.Token token = req.auth();
            Meeting meeting = member(req, token);
            if (meeting.ended) {
                throw ApiError.fail(MEETING_ENDED, "the call is over");
            }
            List<String> added = new ArrayList<>();
            for (JsonElement e : Json.arr(req.json(), "members")) {
                JsonObject user = e.getAsJsonObject();
                String userId = Json.str(user, "user_id");
                if (userId == null || req.store.user(userId) == null) {
                    continue;
                }
                if (!meeting.members.containsKey(userId) || !"JOINED".equals(meeting.status.get(userId))) {
                    addMember(req.store, meeting, userId, user);
                    added.add(userId);
                }
            }
            JsonArray result = new JsonArray();
            for (String userId : added) {
                result.add(memberJson(meeting, userId));
            }
            if (!added.isEmpty()) {
                notice(req.store, meeting, "INVITE", token.userId, added);
            }
            return Res.ok(result);
        });

        // ---------------------------------------------------------------- rooms of the engines

        r.get("rtc/rooms/{room}", req -> {
            Room room = state(req.store).rooms.get(req.p("room"));
            JsonObject result = new JsonObject();
            JsonArray users = new JsonArray();
            if (room != null) {
                for (JsonObject user : room.users.values()) {
                    users.add(user);
                }
                result.addProperty("share_user", room.shareUser);
                result.addProperty("ended", room.ended);
            } else {
                result.addProperty("share_user", 0);
                result.addProperty("ended", false);
            }
            result.add("users", users);
            return Res.ok(result);
        });

        // {uid (0: the room picks one), name, type, audio_status, audio_muted, video, token (Tang)} -> {uid}
        r.post("rtc/rooms/{room}/users", req -> {
            Room room = room(req.store, req.p("room"));
            if (room.ended) {
                throw ApiError.fail(MEETING_ENDED, "the conference is over");
            }
            JsonObject body = req.json();
            String token = Json.str(body, "token");
            if (token != null && !token.isEmpty() && !room.tokens.contains(token)) {
                throw ApiError.fail(ROOM_TOKEN_INVALID, "not invited to this conference");
            }
            long uid = Json.lng(body, "uid", 0);
            if (uid == 0) {
                uid = room.nextUid++;
            }
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("name", Json.str(body, "name") == null ? "" : Json.str(body, "name"));
            user.addProperty("type", Json.lng(body, "type", 0));
            user.addProperty("audio_status", Json.lng(body, "audio_status", 1));
            user.addProperty("audio_muted", Json.bool(body, "audio_muted"));
            user.addProperty("video", boolOrInt(body, "video"));
            user.addProperty("speaking", 0);
            room.users.put(uid, user);
            JsonObject result = new JsonObject();
            result.addProperty("uid", uid);
            return Res.ok(result);
        });

        // any of audio_status, audio_muted, video, speaking
        r.post("rtc/rooms/{room}/users/{uid}", req -> {
            JsonObject user = roomUser(req);
            JsonObject body = req.json();
            if (body.has("audio_status")) {
                user.addProperty("audio_status", Json.lng(body, "audio_status", 0));
            }
            if (body.has("audio_muted")) {
                user.addProperty("audio_muted", Json.bool(body, "audio_muted"));
            }
            if (body.has("video")) {
                user.addProperty("video", boolOrInt(body, "video"));
            }
            if (body.has("speaking")) {
                user.addProperty("speaking", Json.lng(body, "speaking", 0));
            }
            return Res.ok();
        });

        r.delete("rtc/rooms/{room}/users/{uid}", req -> {
            Room room = state(req.store).rooms.get(req.p("room"));
            if (room != null) {
                long uid = Long.parseLong(req.p("uid"));
                room.users.remove(uid);
                removeDialedBy(room, uid);
                if (room.shareUser == uid) {
                    room.shareUser = 0;
                }
            }
            return Res.ok();
        });

        r.delete("rtc/rooms/{room}", req -> {
            Room room = room(req.store, req.p("room"));
            room.ended = true;
            room.users.clear();
            room.shareUser = 0;
            return Res.ok();
        });

        // {uid, phone, connect}: the number joins as a telephone user; with connect the user talks on it.
        r.post("rtc/rooms/{room}/dial", req -> {
            Room room = room(req.store, req.p("room"));
            JsonObject body = req.json();
            long uid = Json.lng(body, "uid", 0);
            String phone = Json.str(body, "phone");
            JsonObject caller = room.users.get(uid);
            if (caller == null || phone == null || !phone.matches("[+0-9*#]{3,20}")) {
                throw ApiError.fail(400, "cannot call this number");
            }
            JsonObject user = new JsonObject();
            long phoneUid = room.nextUid++;
            user.addProperty("uid", phoneUid);
            user.addProperty("name", phone);
            user.addProperty("type", 1);
            user.addProperty("audio_status", 4);
            user.addProperty("audio_muted", false);
            user.addProperty("video", 0);
            user.addProperty("speaking", 0);
            user.addProperty("dialed_by", uid);
            room.users.put(phoneUid, user);
            if (Json.bool(body, "connect")) {
                caller.addProperty("audio_status", 4);
            }
            JsonObject result = new JsonObject();
            result.addProperty("uid", phoneUid);
            return Res.ok(result);
        });

        // {uid}: the telephones the user dialed hang up; the user is back on VoIP.
        r.post("rtc/rooms/{room}/hangup", req -> {
            Room room = room(req.store, req.p("room"));
            long uid = Json.lng(req.json(), "uid", 0);
            removeDialedBy(room, uid);
            JsonObject caller = room.users.get(uid);
            if (caller != null && Json.lng(caller, "audio_status", 0) >= 4) {
                caller.addProperty("audio_status", 1);
            }
            return Res.ok();
        });

        // {uid, to}: the user's voice goes to the telephone user.
        r.post("rtc/rooms/{room}/connect", req -> {
            Room room = room(req.store, req.p("room"));
            JsonObject body = req.json();
            JsonObject caller = room.users.get(Json.lng(body, "uid", 0));
            JsonObject phone = room.users.get(Json.lng(body, "to", 0));
            if (caller == null || phone == null) {
                throw ApiError.fail(400, "no such user in the conference");
            }
            caller.addProperty("connected_to", Json.lng(body, "to", 0));
            return Res.ok();
        });
    }

    // ------------------------------------------------------------------ helpers

    private static int boolOrInt(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean() ? 1 : 0;
        }
        return e.getAsInt() != 0 ? 1 : 0;
    }

    private static Meeting member(Req req, Store.Token token) {
        Meeting meeting = state(req.store).meetings.get(req.p("id"));
        if (meeting == null) {
            throw ApiError.fail(MEETING_NOT_FOUND, "no such call: " + req.p("id"));
        }
        if (!meeting.members.containsKey(token.userId)) {
            throw ApiError.fail(NOT_A_MEMBER, "not in this call");
        }
        return meeting;
    }

    private static Room room(Store store, String name) {
        Map<String, Room> rooms = state(store).rooms;
        Room room = rooms.get(name);
        if (room == null) {
            room = new Room();
            rooms.put(name, room);
        }
        return room;
    }

    private static JsonObject roomUser(Req req) {
        Room room = state(req.store).rooms.get(req.p("room"));
        JsonObject user = room == null ? null : room.users.get(Long.parseLong(req.p("uid")));
        if (user == null) {
            throw ApiError.fail(400, "not in the conference");
        }
        return user;
    }

    private static void removeDialedBy(Room room, long uid) {
        room.users.values().removeIf(u -> Json.lng(u, "dialed_by", -1) == uid);
    }

    private static void addMember(Store store, Meeting meeting, String userId, JsonObject given) {
        Store.UserRec rec = store.user(userId);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId);
        user.addProperty("domain_id", store.domainId);
        user.addProperty("name", Json.str(rec.json, "name") != null ? Json.str(rec.json, "name")
                : given != null ? Json.str(given, "name") : userId);
        user.addProperty("avatar", Json.str(rec.json, "avatar"));
        meeting.members.put(userId, user);
        meeting.status.put(userId, "INVITED");
    }

    /** Nobody is in the call any more: it ends for the ones still called. */
    private static void endIfEmpty(Store store, Meeting meeting, String operator) {
        for (String status : meeting.status.values()) {
            if ("JOINED".equals(status)) {
                return;
            }
        }
        meeting.ended = true;
        Room room = state(store).rooms.get(meeting.id);
        if (room != null) {
            room.ended = true;
            room.users.clear();
        }
        notice(store, meeting, "END", operator, null);
    }

    private static JsonObject meetingJson(Store store, Meeting meeting) {
        JsonObject result = new JsonObject();
        result.addProperty("id", meeting.id);
        result.add("conversation", meeting.info == null ? new JsonObject() : meeting.info);
        result.addProperty("creator", meeting.creator + "@" + store.domainId);
        JsonObject gateway = new JsonObject();
        gateway.addProperty("id", meeting.id);
        result.add("gateway", gateway);
        JsonArray members = new JsonArray();
        for (String userId : meeting.members.keySet()) {
            members.add(memberJson(meeting, userId));
        }
        result.add("members", members);
        return result;
    }

    private static JsonObject memberJson(Meeting meeting, String userId) {
        JsonObject member = new JsonObject();
        member.addProperty("status", meeting.status.get(userId));
        JsonObject gateway = new JsonObject();
        gateway.addProperty("voip_type", meeting.voipType);
        member.add("gateway", gateway);
        member.add("user", meeting.members.get(userId));
        return member;
    }

    /**
     * A MEETING notice from the operator to every member but the operator (and but those who left
     * or refused), over the IM link; kept for the offline ones.
     */
    private static void notice(Store store, Meeting meeting, String operation, String operator, List<String> listed) {
        JsonObject body = new JsonObject();
        body.addProperty("meeting_id", meeting.id);
        body.addProperty("operation", operation);
        body.add("meeting_info", meeting.info == null ? new JsonObject() : meeting.info);
        body.add("creator", meeting.members.get(meeting.creator));
        body.add("operator", meeting.members.get(operator));
        JsonObject gateway = new JsonObject();
        gateway.addProperty("voip_type", meeting.voipType);
        body.add("gateway", gateway);
        JsonArray members = new JsonArray();
        for (String userId : listed == null ? new ArrayList<>(meeting.members.keySet()) : listed) {
            members.add(meeting.members.get(userId));
        }
        body.add("members", members);
        long now = System.currentTimeMillis();
        for (String userId : meeting.members.keySet()) {
            String status = meeting.status.get(userId);
            if (userId.equals(operator) || (!"INVITE".equals(operation) && ("LEFT".equals(status) || "REJECTED".equals(status)))) {
                continue;
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", store.newId());
            message.addProperty("from", operator);
            message.addProperty("from_type", "USER");
            message.addProperty("from_domain", store.domainId);
            message.addProperty("to", userId);
            message.addProperty("to_type", "USER");
            message.addProperty("to_domain", store.domainId);
            message.addProperty("body_type", "MEETING");
            message.addProperty("delivery_time", now);
            message.add("body", body);
            if (store.im != null) {
                store.im.deliver(userId, message, null);
            } else {
                store.user(userId).offline.add(message);
            }
        }
    }
}
