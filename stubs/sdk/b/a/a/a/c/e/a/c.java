/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.c.e.a;

import b.a.a.a.c.a.d.t;
import b.a.a.a.c.i;

import org.json.JSONObject;

/** Folder */
public class c {
    protected final i service;
    protected final JSONObject json;

    public c(i service, JSONObject json) {
        this.service = service;
        this.json = json;
    }

    /** bind(service, WellKnownFolderName): loads the folder; fails when the login is refused. */
    public static c a(i service, t name) throws Exception {
        return new c(service, service.call("GetFolder", new JSONObject().put("folder", name.name())).getJSONObject("folder"));
    }

    public String getDisplayName() {
        return json.optString("displayName", null);
    }
}
