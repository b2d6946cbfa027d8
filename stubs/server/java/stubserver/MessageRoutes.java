package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Messages over HTTP: the offline messages kept for a user while no IM connection was open and the
 * history of a chat (bings: BingRoutes).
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
            return Res.ok(batch(req.store, found.subList(0, Math.min(limit, found.size())), null));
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
            return Res.ok(batch(req.store, page, null));
        });
    }

    /** receipts: the read acks (body_type ACK) the server holds whose body ids name one of the messages. */
    static JsonObject batch(Store store, List<JsonObject> messages, JsonObject extras) {
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        Set<String> ids = new HashSet<>();
        for (JsonObject m : messages) {
            list.add(m);
            ids.add(Json.str(m, "id"));
        }
        JsonArray receipts = new JsonArray();
        for (JsonObject m : store.messages) {
            if ("ACK".equalsIgnoreCase(Json.str(m, "body_type"))
                    && !Collections.disjoint(ids, Json.strings(Json.obj(m, "body"), "ids"))) {
                receipts.add(m);
            }
        }
        result.add("messages", list);
        result.addProperty("receipts", receipts.toString());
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
