package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Organizations and their employees: the org list, the department tree, employee queries and
 * edits, searches, update checks and pending applications.
 */
final class OrgRoutes {

    static final int NOT_ORG_MEMBER = 202003;
    static final int EMPLOYEE_NOT_FOUND = 202004;
    static final int ALREADY_ORG_MEMBER = 202008;
    static final int APPLYING_NOT_FOUND = 202009;
    /** The system account ORG_APPLY notices come from (the app's SystemPostFrom.FROM). */
    static final String ORG_APPLY_FROM = "ORG_APPLY_HELPER";

    private OrgRoutes() {
    }

    static void register(Router r) {
        // OrganizationListResponse{result:[Organization]}: the orgs the user works in.
        r.get("orgs", req -> {
            Store.Token token = req.auth();
            JsonArray result = new JsonArray();
            for (Store.OrgRec org : req.store.orgsOf(token.userId)) {
                result.add(org.json);
            }
            return Res.ok(result);
        });

        r.get("orgs/{o}", req -> {
            req.auth();
            return Res.ok(req.store.requireOrg(req.p("o")).json);
        });

        // EmployeesTreeResponseJson{result:[DepartmentNode]}: the node of key (the org's top
        // department when no key is given) with its sub departments and employees.
        r.get("orgs/{o}/tree", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = memberOrg(req, token.userId);
            String key = departmentKey(org, req.q("key"));
            JsonArray result = new JsonArray();
            result.add(node(req.store, org, key, 0, "true".equalsIgnoreCase(req.q("with_deleted"))));
            return Res.ok(result);
        });

        // RecursionEmpListResponseJson{result:[Employee]}: every employee under the node; with
        // user_ids=a,b, (QueryEmployeeListResponse) only the records of those users.
        r.get("orgs/{o}/employees", req -> {
            Store.Token token = req.authUser(req.q("user_id"));
            Store.OrgRec org = memberOrg(req, token.userId);
            String key = departmentKey(org, req.q("key"));
            boolean withDeleted = "true".equalsIgnoreCase(req.q("with_deleted"));
            List<String> userIds = Json.split(req.q("user_ids"));
            JsonArray result = new JsonArray();
            for (JsonObject e : req.store.employees.values()) {
                if (org.code().equals(Json.str(e, "org_code")) && (withDeleted || !deleted(e))
                        && inSubtree(org, Store.departmentsOf(e), key)
                        && (userIds.isEmpty() || userIds.contains(Json.str(e, "user_id")))) {
                    result.add(employee(org, e));
                }
            }
            return Res.ok(result);
        });

        r.get("orgs/{o}/employees/{e}", req -> {
            Store.Token token = req.authUser(req.q("user_id"));
            Store.OrgRec org = memberOrg(req, token.userId);
            return Res.ok(employee(org, employeeIn(req, org)));
        });

        // The employee's own record (or any, for the org's admins) with the fields sent changed.
        r.post("orgs/{o}/employees/{e}", req -> {
            Store.Token token = req.authUser(req.q("user_id"));
            Store.OrgRec org = memberOrg(req, token.userId);
            JsonObject e = employeeIn(req, org);
            if (!token.userId.equals(Json.str(e, "user_id")) && !req.store.isOrgAdmin(token.userId, org)) {
                throw ApiError.forbidden("may only change one's own employee record");
            }
            JsonObject body = req.json();
            for (String key : new String[]{"name", "mobile", "email", "gender", "avatar"}) {
                if (body.has(key) && !body.get(key).isJsonNull()) {
                    e.addProperty(key, Json.str(body, key));
                }
            }
            if (body.has("properties") && body.get("properties").isJsonArray()) {
                e.add("properties", body.getAsJsonArray("properties"));
            }
            org.json.addProperty("refresh_time", System.currentTimeMillis());
            return Res.ok();
        });

        // QueryOrgAndEmpListResponse{result:[{org,employee}]}: the user's record in the org (in
        // every org of the user when the code is not an org; of the user the path names when it
        // names a user the caller can see).
        r.get("orgs/{o}/user-employees", req -> {
            Store.Token token = req.authUser(req.q("user_id"));
            String userId = token.userId;
            if (req.store.users.containsKey(req.p("o"))) {
                UserRoutes.visibleUser(req.store, token.userId, req.p("o"));
                userId = req.p("o");
            }
            JsonArray result = new JsonArray();
            for (Store.OrgRec org : req.store.orgsOf(userId)) {
                if (req.store.orgs.containsKey(req.p("o")) && !org.code().equals(req.p("o"))) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("org", org.json);
                item.add("employee", employee(org, req.store.employeeOf(userId, org.code())));
                result.add(item);
            }
            return Res.ok(result);
        });

        // EmployeeQuery{org_codes,query,filter_senior} -> QueryEmployeeListResponse; only in orgs
        // the user belongs to; filter_senior leaves out the employees marked senior.
        r.post("employees/search", req -> {
            Store.Token token = req.authUser(req.q("user_id"));
            JsonObject body = req.json();
            List<String> codes = Json.strings(body, "org_codes");
            String query = Json.str(body, "query");
            boolean filterSenior = Json.bool(body, "filter_senior");
            JsonArray result = new JsonArray();
            for (Store.OrgRec org : req.store.orgsOf(token.userId)) {
                if (!codes.isEmpty() && !codes.contains(org.code())) {
                    continue;
                }
                for (JsonObject e : req.store.employees.values()) {
                    if (!org.code().equals(Json.str(e, "org_code")) || deleted(e)
                            || (filterSenior && Json.bool(e, "senior"))) {
                        continue;
                    }
                    if (query == null || query.isEmpty() || Json.contains(Json.str(e, "name"), query)
                            || Json.contains(Json.str(e, "pinyin"), query) || Json.contains(Json.str(e, "username"), query)
                            || Json.contains(Json.str(e, "mobile"), query) || Json.contains(Json.str(e, "email"), query)) {
                        result.add(employee(org, e));
                    }
                }
            }
            return Res.ok(result);
        });

        // The employee records of the users, in the orgs the caller shares with them.
        r.get("employees/basic", req -> {
            Store.Token token = req.auth();
            JsonArray result = new JsonArray();
            for (String userId : Json.split(req.q("user_ids"))) {
                for (Store.OrgRec org : req.store.orgsOf(token.userId)) {
                    JsonObject e = req.store.employeeOf(userId, org.code());
                    if (e != null) {
                        result.add(employee(org, e));
                    }
                }
            }
            return Res.ok(result);
        });

        // OrgRefreshBatch{orgs:[{org_code,refresh_time}]} -> CheckOrgsUpdateResponseJson: orgs
        // changed since (or new to the user), orgs the user is no longer in, orgs the user admins.
        r.post("orgs/updates", req -> {
            Store.Token token = req.auth();
            Map<String, Long> known = new java.util.HashMap<>();
            for (JsonElement e : Json.arr(req.json(), "orgs")) {
                JsonObject entry = e.getAsJsonObject();
                known.put(Json.str(entry, "org_code"), Json.lng(entry, "refresh_time", 0));
            }
            List<Store.OrgRec> mine = req.store.orgsOf(token.userId);
            JsonArray refresh = new JsonArray();
            JsonArray admins = new JsonArray();
            List<String> myCodes = new ArrayList<>();
            for (Store.OrgRec org : mine) {
                myCodes.add(org.code());
                Long seen = known.get(org.code());
                if (seen == null || Json.lng(org.json, "refresh_time", 0) > seen) {
                    refresh.add(org.json);
                }
                if (req.store.isOrgAdmin(token.userId, org)) {
                    admins.add(org.code());
                }
            }
            JsonArray remove = new JsonArray();
            for (String code : known.keySet()) {
                if (!myCodes.contains(code)) {
                    remove.add(code);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("domain_id", req.store.domainId);
            result.add("refresh", refresh);
            result.add("remove", remove);
            result.add("admins", admins);
            return Res.ok(result);
        });

        // The orgs the user admins that have pending applications: [{org_code,org_logo,org_name}].
        r.get("orgs/applyings", req -> {
            Store.Token token = req.auth();
            JsonArray result = new JsonArray();
            for (Store.OrgRec org : req.store.orgs.values()) {
                if (!org.applyings.isEmpty() && req.store.isOrgAdmin(token.userId, org)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("org_code", org.code());
                    item.addProperty("org_logo", Json.str(org.json, "logo"));
                    item.addProperty("org_name", Json.str(org.json, "name"));
                    result.add(item);
                }
            }
            return Res.ok(result);
        });

        // An application to join the org (org_code in the query or the body, as the apply page's
        // form posts it): kept until an admin decides, and told to the org's admins by an
        // ORG_APPLY notice (operation APPLYING).
        r.post("orgs/applyings", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = req.store.requireOrg(param(req, "org_code"));
            if (req.store.employeeOf(token.userId, org.code()) != null) {
                throw ApiError.fail(ALREADY_ORG_MEMBER, "already a member of the organization");
            }
            org.applyings.removeIf(a -> token.userId.equals(Json.str(a, "user_id")));
            JsonObject applying = new JsonObject();
            applying.addProperty("user_id", token.userId);
            applying.addProperty("time", System.currentTimeMillis());
            org.applyings.add(applying);
            Store.UserRec applicant = req.store.requireUser(token.userId);
            String text = Json.str(applicant.json, "name") + " applies to join " + Json.str(org.json, "name");
            for (String admin : adminsOf(req.store, org)) {
                ImServer.sendNotice(req.store, ORG_APPLY_FROM, admin, orgNotice(org, "APPLYING", applicant, null, text));
            }
            return Res.ok();
        });

        // An admin decides on an application (operation APPROVED or REJECTED in the query or the
        // body); an approved applicant becomes an employee of the org's top department. The
        // applicant and the org's admins get an ORG_APPLY notice of the decision.
        r.post("orgs/{o}/applyings/{u}", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = req.store.requireOrg(req.p("o"));
            if (!req.store.isOrgAdmin(token.userId, org)) {
                throw ApiError.forbidden("only the organization's admins decide on applications");
            }
            String operation = param(req, "operation");
            if (!"APPROVED".equals(operation) && !"REJECTED".equals(operation)) {
                throw ApiError.fail(400, "operation must be APPROVED or REJECTED");
            }
            JsonObject applying = null;
            for (JsonObject a : org.applyings) {
                if (req.p("u").equals(Json.str(a, "user_id"))) {
                    applying = a;
                }
            }
            if (applying == null) {
                throw ApiError.fail(APPLYING_NOT_FOUND, "no application of " + req.p("u"));
            }
            org.applyings.remove(applying);
            Store.UserRec applicant = req.store.requireUser(req.p("u"));
            Store.UserRec auditor = req.store.requireUser(token.userId);
            if ("APPROVED".equals(operation)) {
                addEmployee(req.store, org, applicant);
            }
            String text = Json.str(auditor.json, "name") + ("APPROVED".equals(operation) ? " approved " : " denied ")
                    + Json.str(applicant.json, "name") + " joining " + Json.str(org.json, "name");
            List<String> told = new ArrayList<>(adminsOf(req.store, org));
            if (!told.contains(applicant.id())) {
                told.add(applicant.id());
            }
            for (String userId : told) {
                ImServer.sendNotice(req.store, ORG_APPLY_FROM, userId, orgNotice(org, operation, applicant, auditor, text));
            }
            return Res.ok();
        });
    }

    /** The query value, else the JSON body's, else the form body's (name=value&...). */
    private static String param(Req req, String name) {
        if (req.q(name) != null) {
            return req.q(name);
        }
        JsonObject json = req.jsonOrNull();
        if (json != null) {
            return Json.str(json, name);
        }
        for (String pair : req.text().trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(Req.decode(pair.substring(0, eq)))) {
                return Req.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    /** The org's admins and its owner. */
    private static List<String> adminsOf(Store store, Store.OrgRec org) {
        List<String> admins = new ArrayList<>(org.admins);
        String owner = Json.str(org.json, "owner");
        if (owner != null && !admins.contains(owner)) {
            admins.add(owner);
        }
        return admins;
    }

    /** The body of an ORG_APPLY notice (SystemPostFrom). */
    private static JsonObject orgNotice(Store.OrgRec org, String operation, Store.UserRec addresser, Store.UserRec auditor, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("notice_type", "ORG_APPLY");
        body.addProperty("org_code", org.code());
        body.addProperty("org_name", Json.str(org.json, "name"));
        body.addProperty("operation", operation);
        body.add("addresser", ImServer.profile(addresser));
        if (auditor != null) {
            body.add("auditor", ImServer.profile(auditor));
        } else {
            // no decision yet: an empty auditor, as the app's UserProfile.fromMap expects
            body.addProperty("auditor", "");
        }
        body.addProperty("content", text);
        return body;
    }

    /** The user as an employee of the org's top department. */
    private static void addEmployee(Store store, Store.OrgRec org, Store.UserRec user) {
        String top = org.rootDepartment();
        JsonObject e = new JsonObject();
        e.addProperty("id", store.newId());
        e.addProperty("user_id", user.id());
        e.addProperty("domain_id", store.domainId);
        e.addProperty("org_code", org.code());
        for (String key : new String[]{"name", "username", "avatar", "mobile", "email", "gender", "status", "pinyin"}) {
            e.addProperty(key, Json.str(user.json, key));
        }
        JsonObject position = new JsonObject();
        position.addProperty("org_id", top);
        position.addProperty("org_name", Json.str(org.departments.get(top), "name"));
        position.addProperty("corp_name", Json.str(org.json, "name"));
        position.addProperty("job_title", "");
        position.addProperty("path", "/" + top + "/");
        position.addProperty("type", "");
        position.addProperty("primary", true);
        JsonArray positions = new JsonArray();
        positions.add(position);
        e.add("positions", positions);
        e.add("properties", new JsonArray());
        store.employees.put(Json.str(e, "id"), e);
        org.json.addProperty("refresh_time", System.currentTimeMillis());
    }

    static Store.OrgRec memberOrg(Req req, String userId) {
        Store.OrgRec org = req.store.requireOrg(req.p("o"));
        if (req.store.employeeOf(userId, org.code()) == null) {
            throw ApiError.fail(NOT_ORG_MEMBER, "Not a member of the organization");
        }
        return org;
    }

    private static JsonObject employeeIn(Req req, Store.OrgRec org) {
        JsonObject e = req.store.employees.get(req.p("e"));
        if (e == null) {
            // The app names an employee by its user id as well (EmployeeApi.queryEmployee).
            e = req.store.employeeOf(req.p("e"), org.code());
        }
        if (e == null || !org.code().equals(Json.str(e, "org_code"))) {
            throw ApiError.fail(EMPLOYEE_NOT_FOUND, "employee not found: " + req.p("e"));
        }
        return e;
    }

    /** The employee as the app's Employee JSON, with the org's data schemas. */
    static JsonObject employee(Store.OrgRec org, JsonObject e) {
        if (e == null) {
            return null;
        }
        JsonObject copy = e.deepCopy();
        copy.add("data_schemas", org.dataSchemas);
        return copy;
    }

    private static boolean deleted(JsonObject e) {
        return "DELETED".equalsIgnoreCase(Json.str(e, "status"));
    }

    /** The department a key names; no key or the org code means the top department. */
    private static String departmentKey(Store.OrgRec org, String key) {
        if (key == null || key.equals(org.code())) {
            return org.rootDepartment();
        }
        if (!org.departments.containsKey(key)) {
            throw ApiError.fail(202005, "no such department: " + key);
        }
        return key;
    }

    private static boolean inSubtree(Store.OrgRec org, List<String> departments, String root) {
        for (String id : departments) {
            String cur = id;
            while (cur != null) {
                if (cur.equals(root)) {
                    return true;
                }
                JsonObject d = org.departments.get(cur);
                cur = d == null ? null : Json.str(d, "parent");
            }
        }
        return false;
    }

    private static JsonObject node(Store store, Store.OrgRec org, String id, int level, boolean withDeleted) {
        JsonObject dept = org.departments.get(id);
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("name", Json.str(dept, "name"));
        n.addProperty("level", level);
        n.addProperty("avatar", Json.str(dept, "parent") == null ? Json.str(org.json, "logo") : null);
        n.addProperty("domain_id", store.domainId);
        n.addProperty("tenant_id", store.tenantId);
        n.addProperty("parentOrgId", Json.str(dept, "parent"));
        n.addProperty("top", Json.str(dept, "parent") == null);
        n.addProperty("counting", true);
        JsonArray children = new JsonArray();
        for (JsonObject d : org.departments.values()) {
            if (id.equals(Json.str(d, "parent"))) {
                children.add(node(store, org, Json.str(d, "id"), level + 1, withDeleted));
            }
        }
        JsonArray employees = new JsonArray();
        int all = 0;
        for (JsonObject e : store.employees.values()) {
            if (!org.code().equals(Json.str(e, "org_code")) || (!withDeleted && deleted(e))) {
                continue;
            }
            List<String> depts = Store.departmentsOf(e);
            if (inSubtree(org, depts, id)) {
                all++;
            }
            if (depts.contains(id)) {
                JsonObject t = new JsonObject();
                t.addProperty("id", Json.str(e, "id"));
                t.addProperty("name", Json.str(e, "name"));
                t.addProperty("level", level + 1);
                t.addProperty("avatar", Json.str(e, "avatar"));
                t.addProperty("domain_id", Json.str(e, "domain_id"));
                t.addProperty("tenant_id", store.tenantId);
                t.addProperty("parentOrgId", id);
                t.addProperty("user_id", Json.str(e, "user_id"));
                t.addProperty("mobile", Json.str(e, "mobile"));
                t.addProperty("email", Json.str(e, "email"));
                t.addProperty("position", jobTitle(e, id));
                t.addProperty("status", Json.str(e, "status"));
                employees.add(t);
            }
        }
        n.add("children", children);
        n.add("employees", employees);
        n.addProperty("all_employee_count", all);
        return n;
    }

    private static String jobTitle(JsonObject e, String departmentId) {
        for (JsonElement p : Json.arr(e, "positions")) {
            if (departmentId.equals(Json.str(p.getAsJsonObject(), "org_id"))) {
                return Json.str(p.getAsJsonObject(), "job_title");
            }
        }
        return null;
    }
}
