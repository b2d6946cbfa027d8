/*
 * Registers GET handlers on the Router that build small HTML pages from the in-memory Store, each
 * wrapped by page(), which escapes the title, while esc() escapes the stored names and texts put
 * into bodies. viewer() picks the user from an access_token session first and otherwise from a
 * ticket whose expire_time is still in the future. tokenParam() appends the page's own token to
 * form actions, so the POSTs to the user, org and applying routes carry it; without a token it
 * yields a bare "&", which the apply page trims with substring(1). When the add-friend page has no
 * viewer, it emits ASK_TOKEN, which reloads the page with the token obtained from the container.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * The web pages the app opens in its web view (friends, app store, org profile and management,
 * invitations, registration, the agreement) and the pages of the seed's light apps. Each shows the
 * store's current data; the user is the one of the access_token or ticket parameter, if any.
 */
final class WebRoutes {

    /** Reloads the page with the app's access token (the container's UserAuthOld.getAccessToken). */
    private static final String ASK_TOKEN = "<script>document.addEventListener('deviceready',function(){cordova.exec(function(r){"
            + "r=typeof r==='string'?JSON.parse(r):r;location.replace(location.href+'&access_token='+encodeURIComponent(r.access_token));"
            + "},null,'UserAuthOld','getAccessToken',[]);});</script>";

    private WebRoutes() {
    }

    static void register(Router r) {
        r.get("web/friends/new", req -> {
            Store.UserRec me = viewer(req);
            StringBuilder sb = new StringBuilder();
            if (me == null) {
                sb.append("<p>Sign in to see your friend requests.</p>");
            } else if (me.friendRequests.isEmpty()) {
                sb.append("<p>No new friend requests.</p>");
            } else {
                sb.append("<ul>");
                for (String id : me.friendRequests) {
                    Store.UserRec u = req.store.user(id);
                    sb.append("<li>").append(esc(u == null ? id : Json.str(u.json, "name"))).append("</li>");
                }
                sb.append("</ul>");
            }
            return page("New friends", sb.toString());
        });

        r.get("web/friends/add", req -> {
            Store.UserRec u = req.store.user(req.q("user_id"));
            if (u == null) {
                return page("Add friend", "<form><input name=\"user_id\" placeholder=\"User\"><button>Find</button></form>");
            }
            // the request goes to POST users/{me}/friends/{t} (UserRoutes) with the page's token; in
            // the app's web view the page first asks the container for it
            Store.UserRec me = viewer(req);
            String send = me == null ? ASK_TOKEN : me.id().equals(u.id()) ? "" : "<form method=\"post\" action=\"/users/" + QrcodeRoutes.enc(me.id()) + "/friends/"
                    + QrcodeRoutes.enc(u.id()) + "?domain_id=" + QrcodeRoutes.enc(Json.str(u.json, "domain_id")) + tokenParam(req) + "\"><button>Add friend</button></form>";
            return page("Add friend", "<p>" + esc(Json.str(u.json, "name")) + " (" + esc(Json.str(u.json, "username")) + ")</p>" + send);
        });

        r.get("web/appstore", req -> {
            Store.OrgRec org = req.store.requireOrg(req.q("org_id"));
            Store.UserRec u = req.store.user(req.q("user_id"));
            StringBuilder sb = new StringBuilder("<ul>");
            for (JsonObject app : req.store.apps.values()) {
                if (org.code().equals(Json.str(app, "org_id"))) {
                    boolean installed = u != null && AppRoutes.installed(req.store, u.id(), org).contains(Json.str(app, "app_id"));
                    sb.append("<li>").append(esc(Json.str(app, "name"))).append(" - ").append(esc(Json.str(app, "subtitle")))
                            .append(installed ? " (installed)" : "").append("</li>");
                }
            }
            return page(Json.str(org.json, "name") + " apps", sb.append("</ul>").toString());
        });

        r.get("web/orgs/{o}/profile", req -> {
            Store.OrgRec org = req.store.requireOrg(req.p("o"));
            int people = 0;
            for (JsonObject e : req.store.employees.values()) {
                if (org.code().equals(Json.str(e, "org_code"))) {
                    people++;
                }
            }
            return page(Json.str(org.json, "name"), "<p>" + org.departments.size() + " departments, " + people + " people</p>");
        });

        r.get("web/orgs/{o}/manage", req -> {
            Store.OrgRec org = req.store.requireOrg(req.p("o"));
            StringBuilder sb = new StringBuilder("<ul>");
            for (JsonObject e : req.store.employees.values()) {
                if (org.code().equals(Json.str(e, "org_code"))) {
                    sb.append("<li>").append(esc(Json.str(e, "name"))).append("</li>");
                }
            }
            return page("Manage " + Json.str(org.json, "name"), sb.append("</ul>").toString());
        });

        r.get("web/orgs/{o}/applyings", req -> {
            Store.OrgRec org = req.store.requireOrg(req.p("o"));
            StringBuilder sb = new StringBuilder("<ul>");
            for (JsonObject a : org.applyings) {
                Store.UserRec u = req.store.user(Json.str(a, "user_id"));
                sb.append("<li>").append(esc(u == null ? Json.str(a, "user_id") : Json.str(u.json, "name")));
                // the decision goes to POST orgs/{o}/applyings/{u} (OrgRoutes)
                for (String op : new String[]{"APPROVED", "REJECTED"}) {
                    sb.append("<form method=\"post\" action=\"/orgs/").append(QrcodeRoutes.enc(org.code())).append("/applyings/")
                            .append(QrcodeRoutes.enc(Json.str(a, "user_id"))).append("?operation=").append(op).append(tokenParam(req))
                            .append("\"><button>").append("APPROVED".equals(op) ? "Approve" : "Reject").append("</button></form>");
                }
                sb.append("</li>");
            }
            return page("Applications to " + Json.str(org.json, "name"), sb.append("</ul>").toString());
        });

        r.get("web/orgs/{o}/join", req -> {
            Store.OrgRec org = req.store.requireOrg(req.p("o"));
            Store.UserRec inviter = req.store.user(req.q("inviter"));
            return page("Join " + Json.str(org.json, "name"), "<p>" + esc(inviter == null ? "" : Json.str(inviter.json, "name"))
                    + " invites you to join " + esc(Json.str(org.json, "name")) + ".</p>");
        });

        r.get("web/orgs/{o}/qrcode", req -> {
            Store.OrgRec org = req.store.requireOrg(req.p("o"));
            String link = req.baseUrl + "web/orgs/" + QrcodeRoutes.enc(org.code()) + "/join";
            String img = Base64.getEncoder().encodeToString(Images.qrPng(link, QrcodeRoutes.QR_SIZE));
            return page(Json.str(org.json, "name"), "<img src=\"data:image/png;base64," + img + "\"><p>" + esc(req.q("app_name")) + "</p>");
        });

        r.get("web/qrcodes/{pin}", req -> {
            JsonObject code = req.store.qrcodes.get(req.p("pin"));
            Store.DiscussionRec d = code == null ? null : req.store.discussions.get(Json.str(code, "discussion_id"));
            if (d == null || Json.lng(code, "expire_time", 0) < System.currentTimeMillis()) {
                return page("Invitation", "<p>This invitation is no longer valid.</p>");
            }
            return page("Join " + Json.str(d.json, "name"), "<p>" + esc(Json.str(d.json, "intro")) + "</p>");
        });

        r.get("web/orgs/create", req -> page("Create an organization",
                "<form><input name=\"name\" placeholder=\"Name\"><button>Create</button></form>"));
        r.get("web/orgs/apply", req -> page("Apply to an organization",
                "<form method=\"post\" action=\"/orgs/applyings?" + tokenParam(req).substring(1)
                        + "\"><input name=\"org_code\" placeholder=\"Organization code\"><button>Apply</button></form>"));
        r.get("web/invite", req -> page("Invite colleagues",
                "<form><input name=\"mobile\" placeholder=\"Mobile\"><button>Invite</button></form>"));
        r.get("web/register", req -> page("1".equals(req.q("type")) ? "Check account" : "Register",
                "<form><input name=\"mobile\" placeholder=\"Mobile\"><input name=\"password\" type=\"password\"><button>OK</button></form>"));

        r.get("web/forget-password", req -> page("Reset password",
                "<p>Ask an admin of your organization to reset the password of your account.</p>"));

        r.get("agreement", req -> {
            JsonObject e = req.store.employees.get(req.q("employee_id"));
            String who = e == null ? "" : Json.str(e, "name") + ", ";
            return page("User agreement", "<p>" + esc(who) + "please read and accept the terms of use of this workspace.</p>");
        });

        r.get("web/apps/{app}", req -> {
            JsonObject app = req.store.apps.get(req.p("app"));
            if (app == null) {
                throw ApiError.notFound("app " + req.p("app"));
            }
            Store.UserRec me = viewer(req);
            return page(Json.str(app, "name"), "<p>" + esc(Json.str(app, "description")) + "</p>"
                    + (me == null ? "" : "<p>Signed in as " + esc(Json.str(me.json, "name")) + "</p>"));
        });
    }

    /** The user of the access_token or ticket parameter, or null. */
    private static Store.UserRec viewer(Req req) {
        Store.Token token = req.store.session(req.q("access_token"));
        if (token != null) {
            return req.store.user(token.userId);
        }
        JsonObject ticket = req.q("ticket") == null ? null : req.store.tickets.get(req.q("ticket"));
        if (ticket != null && Json.lng(ticket, "expire_time", 0) > System.currentTimeMillis()) {
            return req.store.user(Json.str(ticket, "user_id"));
        }
        return null;
    }

    /** "&access_token=..." of the page's own token (empty without one), for its forms. */
    private static String tokenParam(Req req) {
        return req.q("access_token") == null ? "&" : "&access_token=" + QrcodeRoutes.enc(req.q("access_token"));
    }

    static Res page(String title, String body) {
        return Res.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>");
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
