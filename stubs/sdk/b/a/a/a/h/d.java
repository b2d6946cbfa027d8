/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.h;

/** FolderView: how many folders a search returns. */
public class d {
    public final int max;

    public d(int pageSize) {
        this.max = pageSize;
    }
}
