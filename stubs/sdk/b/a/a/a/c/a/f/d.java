/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.c.a.f;

/** DeleteMode */
public enum d {
    HardDelete
}
