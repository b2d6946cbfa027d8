/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.c.e.b;

import b.a.a.a.c.a.d.t;
import b.a.a.a.c.b.d.a.c;
import b.a.a.a.c.i;
import b.a.a.a.g.a.ai;
import b.a.a.a.g.a.aj;
import b.a.a.a.g.a.am;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Item: what every mailbox item has. Values come from the server's JSON of the item. */
public class f {
    protected final i service;
    protected JSONObject json;

    protected f(i service, JSONObject json) {
        this.service = service;
        this.json = json;
    }

    /** The items of a reply, each as the class its item class names. */
    public static List<f> items(i service, JSONArray array) throws JSONException {
        List<f> items = new ArrayList<>();
        for (int n = 0; n < array.length(); n++) {
            JSONObject item = array.getJSONObject(n);
            if ("IPM.Appointment".equals(item.optString("itemClass"))) {
                items.add(new a_2(service, item));
            } else {
                items.add(new e(service, item));
            }
        }
        return items;
    }

    /** Replaces the values with a newer load of the same item. */
    public void load(JSONObject loaded) {
        this.json = loaded;
    }

    protected Object require(String property) throws c {
        if (!json.has(property)) {
            throw new c("You must load or assign this property before you can read its value: " + property);
        }
        return json.opt(property);
    }

    /** move(WellKnownFolderName): moves the item to that folder. */
    public void a(t destinationFolderName) throws Exception {
        service.call("MoveItem", new JSONObject().put("id", awr().getUniqueId()).put("folder", destinationFolderName.name()));
    }

    /** getId */
    public am awr() throws c {
        return new am((String) require("id"));
    }

    public String getSubject() throws c {
        return json.isNull("subject") ? null : (String) require("subject");
    }

    public int getSize() throws c {
        return ((Number) require("size")).intValue();
    }

    /** getDateTimeReceived */
    public Date awx() throws c {
        return new Date(((Number) require("received")).longValue());
    }

    /** getIsDraft */
    public boolean awu() throws c {
        return (Boolean) require("isDraft");
    }

    /** getIsFromMe: the mailbox owner sent it. */
    public boolean awv() throws c {
        return (Boolean) require("isFromMe");
    }

    /** getIsReminderSet */
    public boolean awy() throws c {
        return json.optBoolean("reminderSet");
    }

    /** getReminderMinutesBeforeStart */
    public int awz() throws c {
        return json.optInt("reminderMinutes", 15);
    }

    /** getExtendedProperties: the item's internet headers. */
    public aj aww() throws c {
        List<ai> properties = new ArrayList<>();
        JSONArray headers = json.optJSONArray("headers");
        if (headers != null) {
            for (int n = 0; n < headers.length(); n++) {
                JSONObject header = headers.optJSONObject(n);
                properties.add(new ai(header.optString("name"), header.optString("value")));
            }
        }
        return new aj(properties);
    }
}
