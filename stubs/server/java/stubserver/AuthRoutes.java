package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Login: the token for a user's credentials, the login endpoint, password checks (gesture lock),
 * the captcha image, and the temporary tokens and tickets that web apps get.
 */
final class AuthRoutes {

    /** Status of a refused login; the app shows the message (LoginHelper, ErrorHandler.ErrorType.Login). */
    static final int WRONG_CREDENTIALS = 201001;

    /** Status of a login that needs the captcha (LoginHelper shows the captcha row). */
    static final int CAPTCHA_NEEDED = 201009;

    static final int CAPTCHA_AFTER_FAILURES = 3;

    static final long TEMPORARY_TOKEN_TTL = 5 * 60 * 1000L;

    static final long TICKET_TTL = 5 * 60 * 1000L;

    private AuthRoutes() {
    }

    static void register(Router r) {
        // LoginTokenJSON: client_id = the login name (username, mobile or email), client_secret =
        // the password. The reply is LoginTokenResponseJSON{result: LoginToken}.
        // After CAPTCHA_AFTER_FAILURES wrong passwords in a row for a login name, a login needs
        // "captcha" = a code the captcha image showed (used up); without it: CAPTCHA_NEEDED.
        r.post("token", req -> {
            JsonObject body = req.json();
            String loginName = String.valueOf(Json.str(body, "client_id")).trim().toLowerCase();
            if (req.store.loginFailures.getOrDefault(loginName, 0) >= CAPTCHA_AFTER_FAILURES
                    && !req.store.captchas.values().remove(String.valueOf(Json.str(body, "captcha")))) {
                return Res.fail(CAPTCHA_NEEDED, "Please enter the captcha");
            }
            Store.UserRec user = req.store.findByLoginName(Json.str(body, "client_id"));
            String secret = Json.str(body, "client_secret");
            if (user == null || secret == null || !secret.equals(user.password)) {
                req.store.loginFailures.merge(loginName, 1, Integer::sum);
                return Res.fail(WRONG_CREDENTIALS, "Wrong username or password");
            }
            req.store.loginFailures.remove(loginName);
            Store.Token token = req.store.issueToken(user.id(), Json.str(body, "client_id"), req.store.tokenTtlMs, false);
            return Res.ok(token.toJson(user.initialPassword));
        });

        // The login endpoint of a device: the user logged in (has a live token); the answer is
        // that token, LoginEndpointResponseJSON{result: LoginToken}.
        r.post("users/{u}/endpoints", req -> {
            Store.Token token = req.authUser(req.p("u"));
            Store.UserRec user = req.store.requireUser(token.userId);
            JsonObject entry = req.json().deepCopy();
            entry.addProperty("user_id", user.id());
            req.store.record("endpoints", entry);
            return Res.ok(token.toJson(user.initialPassword));
        });

        // AuthPostJson{secret}: whether the secret is the user's password (result true/false).
        r.post("users/{u}/authenticate", req -> {
            Store.Token token = req.authUser(req.p("u"));
            Store.UserRec user = req.store.requireUser(token.userId);
            String secret = Json.str(req.json(), "secret");
            return Res.ok(new JsonPrimitive(secret != null && secret.equals(user.password)));
        });

        // A new captcha for the key; the login screen shows it as an image.
        r.get("captcha", req -> {
            String code = req.store.digits(4);
            String key = req.q("key") != null ? req.q("key") : req.q("client_id");
            if (key != null) {
                req.store.captchas.put(key, code);
            }
            return Res.bytes(Images.captchaPng(code), "image/png");
        });

        // A short-lived token of the same user for web pages: UserTokenResponseJSON.
        r.post("token/temporary", req -> {
            Store.Token login = req.auth();
            Store.Token token = req.store.issueToken(login.userId, login.clientId, TEMPORARY_TOKEN_TTL, true);
            JsonObject result = new JsonObject();
            result.addProperty("access_token", token.accessToken);
            return Res.ok(result);
        });

        // TicketRequest{domain_id} -> UserTicketResponseJSON{result:{ticket}}: a one-time proof of
        // the login user that a web app resolves with GET tickets/{ticket}.
        r.post("tickets", req -> {
            Store.Token login = req.auth();
            String ticket = req.store.newId();
            JsonObject entry = new JsonObject();
            entry.addProperty("user_id", login.userId);
            String domain = Json.str(req.json(), "domain_id");
            entry.addProperty("domain_id", domain != null ? domain : req.store.domainId);
            entry.addProperty("expire_time", System.currentTimeMillis() + TICKET_TTL);
            req.store.tickets.put(ticket, entry);
            JsonObject result = new JsonObject();
            result.addProperty("ticket", ticket);
            return Res.ok(result);
        });

        r.get("tickets/{ticket}", req -> {
            JsonObject entry = req.store.tickets.remove(req.p("ticket"));
            if (entry == null || Json.lng(entry, "expire_time", 0) < System.currentTimeMillis()) {
                throw ApiError.unauthorized();
            }
            Store.UserRec user = req.store.requireUser(Json.str(entry, "user_id"));
            JsonObject result = user.json.deepCopy();
            result.addProperty("domain_id", Json.str(entry, "domain_id"));
            return Res.ok(result);
        });
    }
}
