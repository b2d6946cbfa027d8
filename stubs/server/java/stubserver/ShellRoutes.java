package stubserver;

import com.google.gson.JsonObject;

/**
 * The app shell's endpoints: the domain's server config, which carries its settings and the
 * latest release of the Android app (the upgrade check of the about screen, AppUpgradeActivity).
 */
final class ShellRoutes {

    /**
     * The release this server offers; the app's own build is version 1.
     */
    static final int LATEST_VERSION_CODE = 2;
    static final String LATEST_VERSION_NAME = "1.1";

    private ShellRoutes() {
    }

    static void register(Router r) {
        // result: ServerConfig {domain_settings, app_version: AppVersion}.
        r.get("tenants/{t}/domains/{d}/config", req -> {
            if (!req.p("d").equals(req.store.domainId) || (req.store.tenantId != null && !req.p("t").isEmpty()
                    && !req.p("t").equals(req.store.tenantId))) {
                throw ApiError.fail(SettingsRoutes.UNKNOWN_DOMAIN, "unknown domain: " + req.p("t") + "/" + req.p("d"));
            }
            JsonObject version = new JsonObject();
            version.addProperty("app_name", "AtWork");
            version.addProperty("bundle_id", "com.selnotro.atwork");
            version.addProperty("version_name", LATEST_VERSION_NAME);
            version.addProperty("version_code", LATEST_VERSION_CODE);
            JsonObject result = new JsonObject();
            result.add("domain_settings", req.store.domainSettings);
            result.add("app_version", version);
            return Res.ok(result);
        });
    }
}
