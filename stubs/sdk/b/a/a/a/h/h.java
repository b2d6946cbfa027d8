/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.h;

/** ItemView: how many items a search returns. */
public class h {
    public final int max;

    public h(int pageSize) {
        this.max = pageSize;
    }
}
