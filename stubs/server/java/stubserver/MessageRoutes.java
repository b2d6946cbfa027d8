package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Messages over HTTP: the offline messages kept for a user while no IM connection was open, the
 * history of a chat, and bings (urgent messages) with their operations.
 */
final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(Router r) {
        // OfflineMessageResponse{result:{messages,receipts,extras}}: the user's kept messages after
        // cursor (a delivery time; -1 = all), oldest first, of the include_types. Kept messages up
        // to the cursor are dropped: the client has them.
        r.get("bings/messages/offline", req -> {
            Store.Token token = req.auth();
            Store.UserRec user = req.store.requireUser(token.userId);
            long cursor = req.qLong("cursor", -1);
            int limit = (int) req.qLong("limit", 20);
            List<String> types = Json.split(req.q("include_types"));
            if (cursor > 0) {
                user.offline.removeIf(m -> Json.lng(m, "delivery_time", 0) <= cursor && typeIn(m, types));
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : user.offline) {
                if (Json.lng(m, "delivery_time", 0) > cursor && typeIn(m, types)) {
                    found.add(m);
                }
            }
            found.sort(Comparator.comparingLong(m -> Json.lng(m, "delivery_time", 0)));
            return Res.ok(batch(found.subList(0, Math.min(limit, found.size())), null));
        });

        // The messages of one chat (type USER/DISCUSSION/APP/BING, session id): first_in = the
        // oldest after cursor, last_in = the newest before cursor; end (-1 = none) bounds the
        // other side. types / skip_types filter by body_type.
        r.get("messages/history", req -> {
            Store.Token token = req.auth();
            String me = token.userId;
            String sessionType = req.q("type");
            String session = req.q("session");
            if ("DISCUSSION".equalsIgnoreCase(sessionType)) {
                Store.DiscussionRec d = req.store.requireDiscussion(session);
                if (!d.isMember(me)) {
                    throw ApiError.fail(DiscussionRoutes.NOT_MEMBER, "Not a member of the discussion");
                }
            }
            List<String> types = Json.split(req.q("types"));
            List<String> skip = Json.split(req.q("skip_types"));
            long cursor = req.qLong("cursor", -1);
            long end = req.qLong("end", -1);
            int limit = (int) req.qLong("limit", 20);
            boolean firstIn = !"last_in".equalsIgnoreCase(req.q("direction"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : req.store.messages) {
                if (!inSession(m, me, sessionType, session) || !typeIn(m, types)
                        || (!skip.isEmpty() && typeIn(m, skip))) {
                    continue;
                }
                long t = Json.lng(m, "delivery_time", 0);
                if (firstIn ? (cursor > 0 && t <= cursor) || (end > 0 && t > end)
                        : (cursor > 0 && t >= cursor) || (end > 0 && t < end)) {
                    continue;
                }
                found.add(m);
            }
            found.sort(Comparator.comparingLong(m -> Json.lng(m, "delivery_time", 0)));
            List<JsonObject> page = firstIn ? found.subList(0, Math.min(limit, found.size()))
                    : found.subList(Math.max(0, found.size() - limit), found.size());
            return Res.ok(batch(page, null));
        });

        // bing2.BingMessage: the server gives it a bing id and delivers it to each member as a
        // message of its type (BING_TEXT / BING_VOICE) with the bing's fields in the body.
        r.post("bings", req -> {
            JsonObject body = req.json();
            Store.Token token = req.authUser(Json.str(body, "from"));
            JsonArray members = Json.arr(body, "members");
            if (members.size() == 0) {
                throw ApiError.fail(205001, "A bing needs members");
            }
            String bingId = req.store.newId();
            long now = System.currentTimeMillis();
            JsonObject bingBody = Json.obj(body, "body") == null ? new JsonObject() : Json.obj(body, "body").deepCopy();
            bingBody.addProperty("bing_id", bingId);
            bingBody.add("members", members);
            bingBody.add("hyperlinks", Json.arr(body, "hyperlinks"));
            bingBody.add("attachments", Json.arr(body, "attachments"));
            JsonObject bing = new JsonObject();
            bing.addProperty("id", bingId);
            bing.addProperty("from", token.userId);
            bing.addProperty("from_type", "USER");
            bing.addProperty("from_domain", Json.str(body, "from_domain") != null ? Json.str(body, "from_domain") : req.store.domainId);
            bing.addProperty("body_type", Json.str(body, "type") != null ? Json.str(body, "type") : "BING_TEXT");
            bing.addProperty("delivery_time", now);
            bing.add("body", bingBody);
            JsonObject state = new JsonObject();
            state.addProperty("bing_id", bingId);
            state.addProperty("source_to", Json.str(body, "to"));
            state.addProperty("source_to_type", Json.str(body, "to_type"));
            req.store.bingStates.put(bingId, state);
            req.store.bings.add(bing);
            for (String userId : Json.strings(body, "members")) {
                if (userId.equals(token.userId) || req.store.user(userId) == null) {
                    continue;
                }
                JsonObject copy = bing.deepCopy();
                copy.addProperty("to", userId);
                copy.addProperty("to_type", "USER");
                copy.addProperty("to_domain", req.store.domainId);
                if (req.store.im != null) {
                    req.store.im.deliver(userId, copy, null);
                } else {
                    req.store.user(userId).offline.add(copy);
                }
                req.store.messages.add(copy);
            }
            JsonObject result = new JsonObject();
            result.addProperty("bing_id", bingId);
            return Res.ok(result);
        });

        // BingOperation{ops: completed, stick, un_stick}: kept on the bing.
        r.post("bings/{id}/ops", req -> {
            JsonObject state = req.store.bingStates.get(req.p("id"));
            if (state == null) {
                throw ApiError.fail(205002, "no such bing: " + req.p("id"));
            }
            String ops = Json.str(req.json(), "ops");
            if ("completed".equalsIgnoreCase(ops)) {
                state.addProperty("completed", true);
            } else if ("stick".equalsIgnoreCase(ops)) {
                state.addProperty("sticky", true);
            } else if ("un_stick".equalsIgnoreCase(ops)) {
                state.addProperty("sticky", false);
            } else {
                throw ApiError.fail(400, "unknown operation: " + ops);
            }
            return Res.ok(state);
        });

        // The domain's bings after cursor (a delivery time), oldest first; extras holds each
        // bing's state by id.
        r.get("bings", req -> {
            long cursor = req.qLong("cursor", -1);
            int limit = (int) req.qLong("limit", 20);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject b : req.store.bings) {
                if (Json.lng(b, "delivery_time", 0) > cursor) {
                    found.add(b);
                }
            }
            List<JsonObject> page = found.subList(0, Math.min(limit, found.size()));
            JsonObject extras = new JsonObject();
            for (JsonObject b : page) {
                extras.addProperty(Json.str(b, "id"), Res.GSON.toJson(req.store.bingStates.get(Json.str(b, "id"))));
            }
            return Res.ok(batch(page, extras));
        });
    }

    static JsonObject batch(List<JsonObject> messages, JsonObject extras) {
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject m : messages) {
            list.add(m);
        }
        result.add("messages", list);
        result.addProperty("receipts", "[]");
        result.addProperty("extras", Res.GSON.toJson(extras == null ? new JsonObject() : extras));
        return result;
    }

    static boolean typeIn(JsonObject m, List<String> types) {
        if (types.isEmpty()) {
            return true;
        }
        String type = Json.str(m, "body_type");
        for (String t : types) {
            if (t.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inSession(JsonObject m, String me, String sessionType, String session) {
        String from = Json.str(m, "from");
        String to = Json.str(m, "to");
        String toType = Json.str(m, "to_type");
        if ("DISCUSSION".equalsIgnoreCase(sessionType)) {
            return "DISCUSSION".equalsIgnoreCase(toType) && session.equals(to);
        }
        if (sessionType != null && !"DISCUSSION".equalsIgnoreCase(toType)
                && !sessionType.equalsIgnoreCase(toType) && !sessionType.equalsIgnoreCase(Json.str(m, "from_type"))) {
            return false;
        }
        return (me.equals(from) && session.equals(to)) || (session.equals(from) && me.equals(to));
    }
}
