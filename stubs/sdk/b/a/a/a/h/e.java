/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.h;

import java.util.ArrayList;
import java.util.List;

/** FindFoldersResults */
public class e {
    private final ArrayList<b.a.a.a.c.e.a.c> folders;

    public e(List<b.a.a.a.c.e.a.c> folders) {
        this.folders = new ArrayList<>(folders);
    }

    /** getFolders */
    public ArrayList<b.a.a.a.c.e.a.c> ayS() {
        return folders;
    }
}
