/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.g.a;

import b.a.a.a.c.a.d.b_2;

/** MessageBody */
public class ar {
    private String text;
    private b_2 bodyType = b_2.HTML;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** setBodyType */
    public void a(b_2 bodyType) {
        this.bodyType = bodyType;
    }

    public b_2 getBodyType() {
        return bodyType;
    }
}
