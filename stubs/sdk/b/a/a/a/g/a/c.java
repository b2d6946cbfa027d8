/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.g.a;

import b.a.a.a.c.a.d.j;

/** Attendee */
public class c extends n {
    private final j responseType;

    public c(String name, String address, j responseType) {
        super(name, address);
        this.responseType = responseType;
    }

    /** getResponseType */
    public j axG() {
        return responseType;
    }
}
