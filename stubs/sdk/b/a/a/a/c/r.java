/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PropertySet: which properties a load brings.
 */
public class r {

    /** FirstClassProperties */
    public static final r crl = new r("FirstClass");

    private final List<String> properties;

    /** IdOnly */
    public r() {
        this.properties = new ArrayList<>();
    }

    public r(String... properties) {
        this.properties = new ArrayList<>(Arrays.asList(properties));
    }

    public List<String> properties() {
        return properties;
    }
}
