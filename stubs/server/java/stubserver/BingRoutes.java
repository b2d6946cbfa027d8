package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Bings (urgent messages): sending one (bing2.BingMessage), its operations (confirm, star), the
 * caller's bings page by page. A bing is kept as the message its receivers get (BING_TEXT /
 * BING_VOICE, the bing's fields in the body) plus its state: sender, members, source chat, who
 * confirmed and who starred it. Replies travel over the IM socket addressed to the bing
 * (to_type BING): ImServer hands them to the bing's participants.
 *
 * Bing calls carry the caller's access token.
 */
final class BingRoutes {

    static final int NO_MEMBERS = 205001;
    static final int NO_SUCH_BING = 205002;

    private BingRoutes() {
    }

    static void register(Router r) {
        r.post("bings", req -> {
            JsonObject body = req.json();
            String sender = req.auth().userId;
            List<String> members = new ArrayList<>();
            for (String id : Json.strings(body, "members")) {
                if (!id.equals(sender) && req.store.user(id) != null && !members.contains(id)) {
                    members.add(id);
                }
            }
            if (members.isEmpty()) {
                throw ApiError.fail(NO_MEMBERS, "A bing needs members");
            }
            String toType = Json.str(body, "to_type");
            String to = Json.str(body, "to");
            boolean fromDiscussion = "DISCUSSION".equalsIgnoreCase(toType);
            if (fromDiscussion) {
                Store.DiscussionRec d = req.store.requireDiscussion(to);
                if (!d.isMember(sender)) {
                    throw ApiError.fail(DiscussionRoutes.NOT_MEMBER, "Not a member of the discussion");
                }
            }
            String fromDomain = Json.str(body, "from_domain") != null ? Json.str(body, "from_domain") : req.store.domainId;
            String bingId = req.store.newId();

            JsonObject bingBody = Json.obj(body, "body") == null ? new JsonObject() : Json.obj(body, "body").deepCopy();
            bingBody.addProperty("bing_id", bingId);
            bingBody.add("members", Json.arr(body, "members"));
            bingBody.add("hyperlinks", Json.arr(body, "hyperlinks"));
            bingBody.add("attachments", Json.arr(body, "attachments"));
            JsonObject bing = new JsonObject();
            bing.addProperty("id", req.store.newId());
            bing.addProperty("from", sender);
            bing.addProperty("from_type", "USER");
            bing.addProperty("from_domain", fromDomain);
            if (fromDiscussion) {
                bing.addProperty("to", to);
                bing.addProperty("to_type", "DISCUSSION");
                bing.addProperty("to_domain", Json.str(body, "to_domain") != null ? Json.str(body, "to_domain") : req.store.domainId);
            }
            bing.addProperty("body_type", "BING_VOICE".equalsIgnoreCase(Json.str(body, "type")) ? "BING_VOICE" : "BING_TEXT");
            bing.addProperty("delivery_time", System.currentTimeMillis());
            bing.add("body", bingBody);

            JsonObject state = new JsonObject();
            state.addProperty("bing_id", bingId);
            state.addProperty("from", sender);
            state.addProperty("from_domain", fromDomain);
            state.add("members", Json.array(members));
            state.add("completed", new JsonArray());
            state.add("sticky", new JsonArray());
            req.store.bingStates.put(bingId, state);
            req.store.bings.add(bing);

            for (String member : members) {
                JsonObject copy = copyFor(req.store, bing, member);
                deliver(req.store, member, copy);
                req.store.messages.add(copy);
            }
            // the sender's devices get the bing too: it joins the sender's bing list
            deliver(req.store, sender, copyFor(req.store, bing, sender));

            JsonObject result = new JsonObject();
            result.addProperty("bing_id", bingId);
            return Res.ok(result);
        });

        // BingOperation{ops: completed, stick, un_stick}. A confirmation reaches every
        // participant as a BING_OPERATION message.
        r.post("bings/{id}/ops", req -> {
            String caller = req.auth().userId;
            String bingId = req.p("id");
            JsonObject state = req.store.bingStates.get(bingId);
            if (state == null || !participants(req.store, bingId).contains(caller)) {
                throw ApiError.fail(NO_SUCH_BING, "no such bing: " + bingId);
            }
            JsonObject body = req.json();
            String ops = Json.str(body, "ops");
            if ("completed".equalsIgnoreCase(ops)) {
                add(state, "completed", caller);
                JsonObject operation = new JsonObject();
                operation.addProperty("id", req.store.newId());
                operation.addProperty("from", caller);
                operation.addProperty("from_type", "USER");
                operation.addProperty("from_domain", req.store.domainId);
                operation.addProperty("to", bingId);
                operation.addProperty("to_type", "BING");
                operation.addProperty("to_domain", Json.str(state, "from_domain"));
                operation.addProperty("body_type", "BING_OPERATION");
                operation.addProperty("delivery_time", System.currentTimeMillis());
                JsonObject opBody = new JsonObject();
                opBody.addProperty("bing_id", bingId);
                opBody.addProperty("operator", caller);
                opBody.addProperty("operation", "COMPLETED");
                opBody.addProperty("my_name", Json.str(body, "my_name"));
                opBody.addProperty("my_avatar", Json.str(body, "my_avatar"));
                opBody.addProperty("my_name_in_discussion", Json.str(body, "my_name_in_discussion"));
                operation.add("body", opBody);
                for (String participant : participants(req.store, bingId)) {
                    deliver(req.store, participant, operation.deepCopy());
                }
            } else if ("stick".equalsIgnoreCase(ops)) {
                add(state, "sticky", caller);
            } else if ("un_stick".equalsIgnoreCase(ops)) {
                remove(state, "sticky", caller);
            } else {
                throw ApiError.fail(400, "unknown operation: " + ops);
            }
            return Res.ok(stateFor(state, caller));
        });

        // The caller's bings (sent or received) at or before cursor (a delivery time; -1 = the
        // newest), newest first, as the caller got them; extras holds each one's state for the
        // caller (sticky, completed) by bing id.
        r.get("bings", req -> {
            String caller = req.auth().userId;
            long cursor = req.qLong("cursor", -1);
            int limit = (int) req.qLong("limit", 20);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject b : req.store.bings) {
                String bingId = Json.str(Json.obj(b, "body"), "bing_id");
                long time = Json.lng(b, "delivery_time", 0);
                if (participants(req.store, bingId).contains(caller) && (cursor <= 0 || time <= cursor)) {
                    found.add(b);
                }
            }
            found.sort(Comparator.comparingLong((JsonObject m) -> Json.lng(m, "delivery_time", 0)).reversed());
            List<JsonObject> page = new ArrayList<>();
            JsonObject extras = new JsonObject();
            for (JsonObject b : found.subList(0, Math.min(limit, found.size()))) {
                String bingId = Json.str(Json.obj(b, "body"), "bing_id");
                page.add(copyFor(req.store, b, caller));
                extras.addProperty(bingId, Res.GSON.toJson(stateFor(req.store.bingStates.get(bingId), caller)));
            }
            return Res.ok(MessageRoutes.batch(req.store, page, extras));
        });
    }

    /**
     * The bing's sender and members; empty for an unknown bing.
     */
    static List<String> participants(Store store, String bingId) {
        List<String> ids = new ArrayList<>();
        JsonObject state = bingId == null ? null : store.bingStates.get(bingId);
        if (state != null) {
            ids.add(Json.str(state, "from"));
            for (String member : Json.strings(state, "members")) {
                if (!ids.contains(member)) {
                    ids.add(member);
                }
            }
        }
        return ids;
    }

    /**
     * The bing as one of its participants gets it: from a user chat it is addressed to the
     * receiver (the sender's own copy has no "to").
     */
    private static JsonObject copyFor(Store store, JsonObject bing, String userId) {
        JsonObject copy = bing.deepCopy();
        if (!"DISCUSSION".equalsIgnoreCase(Json.str(bing, "to_type")) && !userId.equals(Json.str(bing, "from"))) {
            copy.addProperty("to", userId);
            copy.addProperty("to_type", "USER");
            copy.addProperty("to_domain", store.domainId);
        }
        return copy;
    }

    private static void deliver(Store store, String userId, JsonObject message) {
        if (store.im != null) {
            store.im.deliver(userId, message, null);
        } else if (store.user(userId) != null) {
            store.user(userId).offline.add(message);
        }
    }

    private static JsonObject stateFor(JsonObject state, String userId) {
        JsonObject mine = new JsonObject();
        mine.addProperty("bing_id", Json.str(state, "bing_id"));
        mine.addProperty("sticky", Json.strings(state, "sticky").contains(userId));
        mine.addProperty("completed", Json.strings(state, "completed").contains(userId));
        return mine;
    }

    private static void add(JsonObject state, String key, String userId) {
        JsonArray ids = Json.arr(state, key);
        if (!Json.strings(state, key).contains(userId)) {
            ids.add(userId);
        }
        state.add(key, ids);
    }

    private static void remove(JsonObject state, String key, String userId) {
        List<String> ids = Json.strings(state, key);
        ids.remove(userId);
        state.add(key, Json.array(ids));
    }
}
