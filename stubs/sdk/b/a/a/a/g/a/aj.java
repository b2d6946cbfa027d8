/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.g.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** ExtendedPropertyCollection */
public class aj implements Iterable<ai> {
    private final List<ai> items;

    public aj(List<ai> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public Iterator<ai> iterator() {
        return items.iterator();
    }
}
