/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.g.a;

/** MimeContent: the item as MIME text. */
public class as {
    private final String content;

    public as(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
