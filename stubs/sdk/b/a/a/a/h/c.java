/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.h;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** FindItemsResults */
public class c<T> implements Iterable<T> {
    private final ArrayList<T> items;
    private final int totalCount;

    public c(List<T> items, int totalCount) {
        this.items = new ArrayList<>(items);
        this.totalCount = totalCount;
    }

    /** getTotalCount */
    public int ayT() {
        return totalCount;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
