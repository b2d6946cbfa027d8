/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.c.b.d.a;

/** ServiceLocalException: a request that cannot be made, or a property that is not loaded. */
public class c extends Exception {
    public c(String message) {
        super(message);
    }
}
