/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.g.a;

import org.json.JSONObject;

/** EmailAddress */
public class n {
    private final String name;
    private final String address;

    public n(String address) {
        this(null, address);
    }

    public n(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public JSONObject toJson() throws org.json.JSONException {
        return new JSONObject().put("name", name == null ? "" : name).put("address", address);
    }
}
