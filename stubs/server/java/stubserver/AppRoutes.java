package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The apps of an org: the user's lists (access apps the user installed or must have, admin apps
 * for the org's admins), one app, installs and removals, update checks and service-account menus.
 * Endpoint URLs kept relative in the seed are answered as URLs of this server.
 */
final class AppRoutes {

    static final int APP_NOT_FOUND = 206001;
    static final int APP_ENFORCED = 206002;

    private AppRoutes() {
    }

    static void register(Router r) {
        // AppListResponseJson{result:{access_list,admin_list,shortcut_list}}
        r.get("orgs/{o}/apps", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = OrgRoutes.memberOrg(req, token.userId);
            JsonObject result = new JsonObject();
            result.add("access_list", list(req, org, token.userId, "Access"));
            result.add("admin_list", list(req, org, token.userId, "Admin"));
            result.add("shortcut_list", Store.toArray(org.shortcuts));
            return Res.ok(result);
        });

        r.get("orgs/{o}/apps/{a}", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = OrgRoutes.memberOrg(req, token.userId);
            return Res.ok(app(req, token.userId, orgApp(req.store, org, req.p("a"))));
        });

        // {"app_ids":[..]} installs the apps for the user; &remove=true removes them (apps the
        // org enforces cannot be removed). InstallOrRemoveAppResponseJson.
        r.post("orgs/{o}/apps/installs", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = OrgRoutes.memberOrg(req, token.userId);
            boolean remove = "true".equalsIgnoreCase(req.q("remove"));
            List<String> ids = Json.strings(req.json(), "app_ids");
            for (String id : ids) {
                JsonObject app = orgApp(req.store, org, id);
                if (remove && "ENFORCE".equalsIgnoreCase(Json.str(app, "display_mode"))) {
                    throw ApiError.fail(APP_ENFORCED, Json.str(app, "name") + " cannot be removed");
                }
            }
            LinkedHashSet<String> installed = installed(req.store, token.userId, org);
            if (remove) {
                installed.removeAll(ids);
            } else {
                installed.addAll(ids);
            }
            return Res.ok();
        });

        // Service-account menus of the org's service apps: result [ServiceMenu].
        r.get("orgs/{o}/apps/menus", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = OrgRoutes.memberOrg(req, token.userId);
            JsonArray result = new JsonArray();
            for (JsonObject app : req.store.apps.values()) {
                if (org.code().equals(Json.str(app, "org_id")) && "SERVE_NO".equalsIgnoreCase(Json.str(app, "app_model"))) {
                    for (JsonElement menu : Json.arr(app, "menus")) {
                        result.add(absoluteMenu(req, menu.getAsJsonObject().deepCopy()));
                    }
                }
            }
            return Res.ok(result);
        });

        // {"access_list":[ids],"admin_list":[ids]} (what the app has) -> what is new and what is
        // gone: CheckAppUpdateResponseJson.
        r.post("orgs/{o}/apps/updates", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = OrgRoutes.memberOrg(req, token.userId);
            JsonObject body = req.json();
            JsonObject result = new JsonObject();
            for (String kind : new String[]{"access", "admin"}) {
                List<String> known = Json.strings(body, kind + "_list");
                JsonArray current = list(req, org, token.userId, "access".equals(kind) ? "Access" : "Admin");
                JsonArray added = new JsonArray();
                LinkedHashSet<String> currentIds = new LinkedHashSet<>();
                for (JsonElement e : current) {
                    String id = Json.str(e.getAsJsonObject(), "app_id");
                    currentIds.add(id);
                    if (!known.contains(id)) {
                        added.add(e);
                    }
                }
                JsonArray deleted = new JsonArray();
                for (String id : known) {
                    if (!currentIds.contains(id)) {
                        deleted.add(id);
                    }
                }
                result.add("new_" + kind + "_list", added);
                result.add("deleted_" + kind + "_list", deleted);
                result.add("updated_" + kind + "_list", new JsonArray());
            }
            result.add("shortcut_list", Store.toArray(org.shortcuts));
            return Res.ok(result);
        });
    }

    static LinkedHashSet<String> installed(Store store, String userId, Store.OrgRec org) {
        return store.requireUser(userId).installed.computeIfAbsent(org.code(), k -> new LinkedHashSet<>());
    }

    private static JsonObject orgApp(Store store, Store.OrgRec org, String appId) {
        JsonObject app = store.apps.get(appId);
        if (app == null || !org.code().equals(Json.str(app, "org_id"))) {
            throw ApiError.fail(APP_NOT_FOUND, "app not found: " + appId);
        }
        return app;
    }

    private static JsonArray list(Req req, Store.OrgRec org, String userId, String type) {
        JsonArray list = new JsonArray();
        if ("Admin".equals(type) && !req.store.isOrgAdmin(userId, org)) {
            return list;
        }
        LinkedHashSet<String> installed = installed(req.store, userId, org);
        for (JsonObject app : req.store.apps.values()) {
            if (!org.code().equals(Json.str(app, "org_id")) || !type.equalsIgnoreCase(Json.str(app, "app_type"))) {
                continue;
            }
            if (installed.contains(Json.str(app, "app_id")) || "ENFORCE".equalsIgnoreCase(Json.str(app, "display_mode"))) {
                list.add(app(req, userId, app));
            }
        }
        return list;
    }

    private static JsonObject app(Req req, String userId, JsonObject source) {
        JsonObject app = source.deepCopy();
        Store.OrgRec org = req.store.orgs.get(Json.str(app, "org_id"));
        app.addProperty("installed", org != null && installed(req.store, userId, org).contains(Json.str(app, "app_id")));
        for (JsonElement b : Json.arr(app, "bundles")) {
            for (String key : new String[]{"access_endpoints", "admin_endpoints"}) {
                JsonObject endpoints = Json.obj(b.getAsJsonObject(), key);
                if (endpoints != null) {
                    for (Map.Entry<String, JsonElement> e : endpoints.entrySet()) {
                        e.setValue(new com.google.gson.JsonPrimitive(absolute(req, e.getValue().getAsString())));
                    }
                }
            }
        }
        for (JsonElement b : Json.arr(app, "bundles")) {
            String notify = Json.str(b.getAsJsonObject(), "notify_url");
            if (notify != null) {
                b.getAsJsonObject().addProperty("notify_url", absolute(req, notify));
            }
        }
        String home = Json.str(app, "home_url");
        if (home != null) {
            app.addProperty("home_url", absolute(req, home));
        }
        return app;
    }

    private static JsonObject absoluteMenu(Req req, JsonObject menu) {
        if ("VIEW".equalsIgnoreCase(Json.str(menu, "type")) && Json.str(menu, "value") != null && !Json.str(menu, "value").isEmpty()) {
            menu.addProperty("value", absolute(req, Json.str(menu, "value")));
        }
        for (JsonElement sub : Json.arr(menu, "menus")) {
            absoluteMenu(req, sub.getAsJsonObject());
        }
        return menu;
    }

    static String absolute(Req req, String url) {
        return url.contains("://") ? url : req.baseUrl + url.replaceAll("^/+", "");
    }
}
