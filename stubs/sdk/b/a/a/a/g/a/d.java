/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.g.a;

import java.util.ArrayList;
import java.util.List;

/** AttendeeCollection */
public class d {
    private final ArrayList<c> items = new ArrayList<>();

    public d(List<c> attendees) {
        items.addAll(attendees);
    }

    public List<c> getItems() {
        return items;
    }
}
