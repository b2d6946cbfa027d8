/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.g.a;

import java.util.ArrayList;
import java.util.List;

/** AttachmentCollection: the file attachments added to a message being written. */
public class h {

    /** One file attachment: its name and the file it is read from when the message is saved. */
    public static final class FileAttachment {
        public final String name;
        public final String fileName;

        FileAttachment(String name, String fileName) {
            this.name = name;
            this.fileName = fileName;
        }
    }

    private final ArrayList<FileAttachment> items = new ArrayList<>();

    /** addFileAttachment(name, fileName) */
    public FileAttachment bo(String name, String fileName) {
        FileAttachment attachment = new FileAttachment(name, fileName);
        items.add(attachment);
        return attachment;
    }

    public List<FileAttachment> getItems() {
        return items;
    }
}
