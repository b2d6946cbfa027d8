package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The web apps' endpoints: the light apps' notice (badge) URLs (bundle notify_url), which
 * answer a user's unread count for the app (status 0, message = the count; no unread: status
 * NO_NOTICE), the app backends' call that adds an unread item for a user, the page's call that
 * marks them read, and the settings file's portal and schedule pages.
 */
final class WebAppRoutes {

    static final int NO_NOTICE = 206404;

    private WebAppRoutes() {
    }

    static void register(Router r) {
        // LightNoticeLoader: ?tenantId&username&ticket&userId&domainId&orgId; the ticket proves the user.
        r.get("web/apps/{app}/notice", req -> {
            JsonObject app = req.store.apps.get(req.p("app"));
            if (app == null) {
                throw ApiError.notFound("app " + req.p("app"));
            }
            String userId = ticketUser(req);
            int unread = unread(req.store, req.p("app"), userId).size();
            if (unread == 0) {
                return Res.fail(NO_NOTICE, "no notice");
            }
            JsonObject body = new JsonObject();
            body.addProperty("status", 0);
            body.addProperty("message", String.valueOf(unread));
            return Res.json(200, body);
        });

        // The app's backend: {"user_id", "title"} is one more unread item of the user in the app.
        r.post("web/apps/{app}/notices", req -> {
            if (req.store.apps.get(req.p("app")) == null) {
                throw ApiError.notFound("app " + req.p("app"));
            }
            JsonObject body = req.json();
            String userId = Json.str(body, "user_id");
            req.store.requireUser(userId);
            JsonObject item = new JsonObject();
            item.addProperty("app_id", req.p("app"));
            item.addProperty("user_id", userId);
            item.addProperty("title", Json.str(body, "title"));
            item.addProperty("read", false);
            req.store.record("app_notices", item);
            return Res.ok();
        });

        // The app's page, opened by the user (access_token or ticket): everything is read.
        r.post("web/apps/{app}/notices/read", req -> {
            String userId = req.q("access_token") != null ? req.auth().userId : ticketUser(req);
            for (JsonObject item : unread(req.store, req.p("app"), userId)) {
                item.addProperty("read", true);
            }
            return Res.ok();
        });

        r.get("web/portal", req -> {
            StringBuilder sb = new StringBuilder("<ul>");
            for (JsonObject app : req.store.apps.values()) {
                if ("LIGHT_APP".equalsIgnoreCase(Json.str(app, "app_model")) && "Access".equalsIgnoreCase(Json.str(app, "app_type"))) {
                    sb.append("<li>").append(WebRoutes.esc(Json.str(app, "name"))).append(" - ")
                            .append(WebRoutes.esc(Json.str(app, "subtitle"))).append("</li>");
                }
            }
            return WebRoutes.page("Portal", sb.append("</ul>").toString());
        });

        r.get("web/schedule", req -> WebRoutes.page("Schedule", "<p>No events planned.</p>"));
    }

    /** The user of a live ticket that matches the userId parameter; else 401. */
    private static String ticketUser(Req req) {
        JsonObject ticket = req.q("ticket") == null ? null : req.store.tickets.get(req.q("ticket"));
        if (ticket == null || Json.lng(ticket, "expire_time", 0) < System.currentTimeMillis()) {
            throw ApiError.unauthorized();
        }
        String userId = Json.str(ticket, "user_id");
        if (req.q("userId") != null && !req.q("userId").equals(userId)) {
            throw ApiError.unauthorized();
        }
        return userId;
    }

    private static List<JsonObject> unread(Store store, String appId, String userId) {
        List<JsonObject> unread = new java.util.ArrayList<>();
        for (JsonElement e : store.records("app_notices")) {
            JsonObject item = e.getAsJsonObject();
            if (appId.equals(Json.str(item, "app_id")) && userId.equals(Json.str(item, "user_id"))
                    && !item.get("read").getAsBoolean()) {
                unread.add(item);
            }
        }
        return unread;
    }
}
