/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.c.e.a;

import b.a.a.a.c.a.d.t;
import b.a.a.a.c.i;
import b.a.a.a.c.r;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** CalendarFolder */
public class a_2 extends c {

    private a_2(i service, JSONObject json) {
        super(service, json);
    }

    /** bind(service, WellKnownFolderName, PropertySet) */
    public static a_2 a(i service, t name, r propertySet) throws Exception {
        return new a_2(service, service.call("GetFolder", new JSONObject().put("folder", name.name())).getJSONObject("folder"));
    }

    /** findAppointments(CalendarView): the appointments that overlap the view's window. */
    public b.a.a.a.h.c<b.a.a.a.c.e.b.a_2> a(b.a.a.a.h.a_2 view) throws Exception {
        JSONObject reply = service.call("FindAppointments", new JSONObject()
                .put("folder", json.optString("name"))
                .put("start", view.start.getTime())
                .put("end", view.end.getTime())
                .put("max", view.max));
        List<b.a.a.a.c.e.b.a_2> appointments = new ArrayList<>();
        for (b.a.a.a.c.e.b.f item : b.a.a.a.c.e.b.f.items(service, reply.getJSONArray("items"))) {
            if (item instanceof b.a.a.a.c.e.b.a_2) {
                appointments.add((b.a.a.a.c.e.b.a_2) item);
            }
        }
        return new b.a.a.a.h.c<>(appointments, reply.getInt("total"));
    }
}
