/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.c.e.b;

import b.a.a.a.c.a.d.j;
import b.a.a.a.c.b.d.a.c;
import b.a.a.a.c.i;
import b.a.a.a.g.a.d;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Appointment */
public class a_2 extends f {

    a_2(i service, JSONObject json) {
        super(service, json);
    }

    /** getICalUid */
    public String awe() throws c {
        return (String) require("iCalUid");
    }

    public String getLocation() throws c {
        return json.optString("location", null);
    }

    /** getIsAllDayEvent */
    public boolean awa() throws c {
        return (Boolean) require("allDay");
    }

    public Date getStart() throws c {
        return new Date(((Number) require("start")).longValue());
    }

    public Date getEnd() throws c {
        return new Date(((Number) require("end")).longValue());
    }

    public String getTimeZone() throws c {
        return json.optString("timeZone", null);
    }

    /** getRequiredAttendees; null until the attendees are loaded. */
    public d awb() throws c {
        return attendees("required");
    }

    /** getOptionalAttendees; null until the attendees are loaded. */
    public d awc() throws c {
        return attendees("optional");
    }

    private d attendees(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<b.a.a.a.g.a.c> attendees = new ArrayList<>();
        for (int n = 0; n < array.length(); n++) {
            JSONObject attendee = array.optJSONObject(n);
            j response;
            try {
                response = j.valueOf(attendee.optString("response", "Unknown"));
            } catch (IllegalArgumentException e) {
                response = j.Unknown;
            }
            attendees.add(new b.a.a.a.g.a.c(attendee.optString("name", null), attendee.optString("address"), response));
        }
        return new d(attendees);
    }
}
