package stubserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * QR codes: discussion invitations (a pin with a lifetime), the personal code, the org's invite
 * link, and actions taken on a scanned code.
 */
final class QrcodeRoutes {

    static final int INVALID_QRCODE = 207100;
    static final long DISCUSSION_PIN_SECONDS = 7 * 24 * 3600;
    static final long PERSONAL_SECONDS = 24 * 3600;
    static final int QR_SIZE = 300;

    private QrcodeRoutes() {
    }

    static void register(Router r) {
        // A join pin for the discussion: GetDiscussionJoinQrcodeResponseJson{result:{content,
        // survivalSeconds}}; content is the QR image (base64 PNG), or its link for type=url.
        r.get("domains/{d}/qrcodes", req -> {
            Store.Token token = req.auth();
            Store.DiscussionRec d = req.store.requireDiscussion(req.q("discussion_id"));
            if (!d.isMember(token.userId)) {
                throw ApiError.fail(DiscussionRoutes.NOT_MEMBER, "Not a member of the discussion");
            }
            String pin = req.store.digits(8);
            JsonObject code = new JsonObject();
            code.addProperty("kind", "discussion");
            code.addProperty("discussion_id", d.id());
            code.addProperty("inviter", token.userId);
            code.addProperty("domain_id", req.p("d"));
            code.addProperty("expire_time", System.currentTimeMillis() + DISCUSSION_PIN_SECONDS * 1000);
            req.store.qrcodes.put(pin, code);
            String link = appLink(req, "DISCUSSION", pin, req.p("d"));
            JsonObject result = new JsonObject();
            result.addProperty("content", "url".equalsIgnoreCase(req.q("type")) ? link : png(link));
            result.addProperty("survivalSeconds", DISCUSSION_PIN_SECONDS);
            return Res.ok(result);
        });

        r.get("domains/{d}/qrcodes/personal", req -> {
            Store.Token token = req.auth();
            Store.UserRec me = req.store.requireUser(token.userId);
            String id = req.store.newId();
            JsonObject code = new JsonObject();
            code.addProperty("kind", "personal");
            code.addProperty("user_id", me.id());
            code.addProperty("expire_time", System.currentTimeMillis() + PERSONAL_SECONDS * 1000);
            req.store.qrcodes.put(id, code);
            code.addProperty("domain_id", req.p("d"));
            String link = appLink(req, "USER", id, req.p("d"));
            JsonObject result = new JsonObject();
            result.addProperty("content", "url".equalsIgnoreCase(req.q("type")) ? link : png(link));
            result.addProperty("survivalSeconds", PERSONAL_SECONDS);
            return Res.ok(result);
        });

        // GetQrCodeJoinInfoResponse{result:{props: WorkplusQrCodeInfo}} of a discussion pin.
        r.get("domains/{d}/qrcodes/{pin}", req -> {
            req.auth();
            JsonObject code = valid(req.store, req.p("pin"));
            if ("personal".equals(Json.str(code, "kind"))) {
                return Res.ok(personalInfo(req.store, code, req.p("pin")));
            }
            Store.DiscussionRec d = req.store.requireDiscussion(Json.str(code, "discussion_id"));
            Store.UserRec inviter = req.store.user(Json.str(code, "inviter"));
            JsonObject props = new JsonObject();
            props.addProperty("pinCode", req.p("pin"));
            props.addProperty("survivalSeconds", String.valueOf((Json.lng(code, "expire_time", 0) - System.currentTimeMillis()) / 1000));
            props.addProperty("discussionId", d.id());
            props.addProperty("intro", Json.str(d.json, "intro"));
            props.addProperty("name", Json.str(d.json, "name"));
            props.addProperty("avatar", Json.str(d.json, "avatar"));
            props.addProperty("from", "DISCUSSION");
            props.addProperty("inviter", inviter == null ? null : Json.str(inviter.json, "name"));
            props.addProperty("userId", Json.str(code, "inviter"));
            props.addProperty("domainId", Json.str(code, "domain_id"));
            JsonObject result = new JsonObject();
            result.add("props", props);
            return Res.ok(result);
        });

        // QrCodeRequest{id,action,org_id} on a code this server issued: recorded on the code.
        r.post("qrcodes/actions", req -> {
            Store.Token token = req.auth();
            JsonObject body = req.json();
            JsonObject code = valid(req.store, Json.str(body, "id"));
            JsonObject action = body.deepCopy();
            action.addProperty("user_id", token.userId);
            code.add("last_action", action);
            req.store.record("qrcode_actions", action.deepCopy());
            return Res.ok();
        });

        // result{content}: the link that invites to the org.
        r.get("orgs/{o}/qrcode", req -> {
            Store.Token token = req.auth();
            Store.OrgRec org = OrgRoutes.memberOrg(req, token.userId);
            String link = req.baseUrl + "web/orgs/" + enc(org.code()) + "/join?inviter=" + enc(token.userId)
                    + (req.q("name") != null ? "&name=" + enc(req.q("name")) : "");
            JsonObject result = new JsonObject();
            result.addProperty("content", "image".equalsIgnoreCase(req.q("type")) ? png(link) : link);
            return Res.ok(result);
        });

        // {"format":"url"} -> result{content}: the link that adds the user as a friend.
        r.post("apps/{k}/users/{u}/qrcode", req -> {
            Store.Token token = req.authUser(req.p("u"));
            String link = req.baseUrl + "web/friends/add?user_id=" + enc(token.userId) + "&domain_id=" + enc(req.store.domainId);
            JsonObject result = new JsonObject();
            result.addProperty("content", "image".equalsIgnoreCase(Json.str(req.json(), "format")) ? png(link) : link);
            return Res.ok(result);
        });
    }

    /**
     * The text of a code as the app's scanner reads it: {web}#/{KIND}?id={code}&from={domain}.
     */
    static String appLink(Req req, String kind, String id, String domain) {
        return req.baseUrl + "web/#/" + kind + "?id=" + enc(id) + "&from=" + enc(domain);
    }

    /**
     * Join info of a personal code: the user it belongs to.
     */
    private static JsonObject personalInfo(Store store, JsonObject code, String id) {
        Store.UserRec user = store.requireUser(Json.str(code, "user_id"));
        JsonObject props = new JsonObject();
        props.addProperty("pinCode", id);
        props.addProperty("userId", user.id());
        props.addProperty("name", Json.str(user.json, "name"));
        props.addProperty("avatar", Json.str(user.json, "avatar"));
        props.addProperty("domainId", Json.str(code, "domain_id"));
        props.addProperty("from", "USER");
        JsonObject result = new JsonObject();
        result.add("props", props);
        return result;
    }

    private static JsonObject valid(Store store, String id) {
        JsonObject code = id == null ? null : store.qrcodes.get(id);
        if (code == null || Json.lng(code, "expire_time", 0) < System.currentTimeMillis()) {
            throw ApiError.fail(INVALID_QRCODE, "The QR code is not valid");
        }
        return code;
    }

    private static String png(String content) {
        return Base64.getEncoder().encodeToString(Images.qrPng(content, QR_SIZE));
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
