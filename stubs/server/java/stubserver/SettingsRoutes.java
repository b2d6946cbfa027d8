package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Domain and org settings, the user agreement, advertisements, feedback and punches.
 */
final class SettingsRoutes {

    static final int UNKNOWN_DOMAIN = 200404;

    private SettingsRoutes() {
    }

    static void register(Router r) {
        // result: DomainSettings (read before login, so no token).
        r.get("tenants/{t}/domains/{d}/settings", req -> {
            if (!req.p("d").equals(req.store.domainId) || (req.store.tenantId != null && !req.p("t").isEmpty()
                    && !req.p("t").equals(req.store.tenantId))) {
                throw ApiError.fail(UNKNOWN_DOMAIN, "unknown domain: " + req.p("t") + "/" + req.p("d"));
            }
            return Res.ok(req.store.domainSettings);
        });

        // result: {org_code: OrganizationSettings} when they changed after version, else {}.
        r.get("orgs/{o}/settings", req -> {
            Store.OrgRec org = req.store.requireOrg(req.p("o"));
            JsonObject result = new JsonObject();
            if (Json.lng(org.settings, "modify_time", 0) > req.qLong("version", -1)) {
                result.add(org.code(), org.settings);
            }
            return Res.ok(result);
        });

        r.get("employees/{e}/agreement", req -> {
            JsonObject employee = agreementEmployee(req);
            JsonObject result = new JsonObject();
            result.addProperty("agreement_confirmed", req.store.confirmedAgreements.contains(Json.str(employee, "id")));
            return Res.ok(result);
        });

        r.post("tenants/{t}/employees/{e}/agreement", req -> {
            JsonObject employee = agreementEmployee(req);
            req.store.confirmedAgreements.add(Json.str(employee, "id"));
            return Res.ok();
        });

        // result: [AdvertisementConfig] of the org, of the type asked, not yet ended.
        r.get("orgs/{o}/advertisements", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = OrgRoutes.memberOrg(req, token.userId);
            String type = req.q("type");
            long now = System.currentTimeMillis();
            JsonArray result = new JsonArray();
            for (JsonObject ad : org.advertisements) {
                if ((type == null || type.equalsIgnoreCase(Json.str(ad, "type"))) && Json.lng(ad, "end_time", Long.MAX_VALUE) > now) {
                    JsonObject config = new JsonObject();
                    for (String key : new String[]{"id", "media_id", "wifi_only", "end_time"}) {
                        config.add(key, ad.get(key));
                    }
                    result.add(config);
                }
            }
            return Res.ok(result);
        });

        r.post("feedbacks", req -> {
            JsonObject body = req.json();
            if (Json.str(body, "feedback") == null || Json.str(body, "feedback").trim().isEmpty()) {
                throw ApiError.fail(400, "The feedback is empty");
            }
            JsonObject entry = body.deepCopy();
            entry.addProperty("device_id", req.q("device_id"));
            req.store.record("feedbacks", entry);
            return Res.ok();
        });

        r.post("tenant-feedbacks", req -> {
            JsonObject body = req.json();
            if (Json.str(body, "feedback") == null || Json.str(body, "feedback").trim().isEmpty()) {
                throw ApiError.fail(400, "The feedback is empty");
            }
            req.store.record("tenant_feedbacks", body.deepCopy());
            return Res.ok();
        });

        // UserContextInfo of a punch (clock-in with location): kept. Its ticket (POST tickets) proves
        // the user and is used up; a missing, spent or expired one, or one of another user, is refused.
        r.post("punch", req -> {
            JsonObject punch = req.json();
            JsonObject ticket = Json.str(punch, "ticket") == null ? null : req.store.tickets.remove(Json.str(punch, "ticket"));
            if (ticket == null || Json.lng(ticket, "expire_time", 0) < System.currentTimeMillis()
                    || !Json.str(ticket, "user_id").equals(Json.str(punch, "userId"))) {
                throw ApiError.unauthorized();
            }
            req.store.record("punches", punch.deepCopy());
            return Res.ok();
        });
    }

    /** The employee of the path; its user must be logged in. */
    private static JsonObject agreementEmployee(Req req) {
        JsonObject employee = req.store.employees.get(req.p("e"));
        if (employee == null) {
            throw ApiError.fail(OrgRoutes.EMPLOYEE_NOT_FOUND, "employee not found: " + req.p("e"));
        }
        req.authUser(Json.str(employee, "user_id"));
        return employee;
    }
}
