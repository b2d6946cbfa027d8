/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.g.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** EmailAddressCollection */
public class o implements Iterable<n> {
    private final ArrayList<n> items = new ArrayList<>();

    /** add */
    public void a(n address) {
        items.add(address);
    }

    public int getCount() {
        return items.size();
    }

    public List<n> getItems() {
        return items;
    }

    @Override
    public Iterator<n> iterator() {
        return items.iterator();
    }
}
