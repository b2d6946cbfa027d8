package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * The web client's login page, whose QR code (a login code that the app confirms or cancels through
 * qrcodes/actions) is scanned by the app.
 */
final class PeopleRoutes {

    static final long LOGIN_CODE_SECONDS = 300;

    private PeopleRoutes() {
    }

    static void register(Router r) {
        // The web client's login page: issues a login code and shows it as a QR image; the code id
        // is also given as text (data-code) for a page script to poll.
        r.get("web/qr-login", req -> {
            String id = req.store.newId();
            JsonObject code = new JsonObject();
            code.addProperty("kind", "login");
            code.addProperty("expire_time", System.currentTimeMillis() + LOGIN_CODE_SECONDS * 1000);
            req.store.qrcodes.put(id, code);
            String link = QrcodeRoutes.appLink(req, "qr-login", id, req.store.domainId);
            String img = Base64.getEncoder().encodeToString(Images.qrPng(link, QrcodeRoutes.QR_SIZE));
            return WebRoutes.page("Log in", "<img data-code=\"" + WebRoutes.esc(id) + "\" src=\"data:image/png;base64," + img + "\">"
                    + "<p>Scan with the app to log in.</p>");
        });
    }
}
