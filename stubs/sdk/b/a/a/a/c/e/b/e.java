/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.c.e.b;

import android.util.Base64;

import b.a.a.a.c.b.d.a.c;
import b.a.a.a.c.i;
import b.a.a.a.c.r;
import b.a.a.a.g.a.am;
import b.a.a.a.g.a.ar;
import b.a.a.a.g.a.as;
import b.a.a.a.g.a.h;
import b.a.a.a.g.a.n;
import b.a.a.a.g.a.o;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;

/** EmailMessage */
public class e extends f {

    private o toRecipients;
    private o ccRecipients;
    private o bccRecipients;
    private final h attachments = new h();
    private ar body;
    private Boolean readChange;

    /** A new message, not yet saved. */
    public e(i service) {
        super(service, new JSONObject());
        toRecipients = new o();
        ccRecipients = new o();
        bccRecipients = new o();
    }

    e(i service, JSONObject json) {
        super(service, json);
        readRecipients();
    }

    @Override
    public void load(JSONObject loaded) {
        super.load(loaded);
        readRecipients();
    }

    private void readRecipients() {
        toRecipients = recipients("to");
        ccRecipients = recipients("cc");
        bccRecipients = recipients("bcc");
    }

    private o recipients(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        o collection = new o();
        for (int k = 0; k < array.length(); k++) {
            JSONObject address = array.optJSONObject(k);
            collection.a(new n(address.optString("name", null), address.optString("address")));
        }
        return collection;
    }

    /** bind(service, id): loads the first-class properties. */
    public static e a(i service, am id) throws Exception {
        return a(service, id, r.crl);
    }

    /** bind(service, id, propertySet) */
    public static e a(i service, am id, r propertySet) throws Exception {
        JSONArray items = service.getItems(new JSONArray().put(id.getUniqueId()), propertySet);
        if (items.length() == 0) {
            throw new b.a.a.a.c.b.e("The specified object was not found in the store.");
        }
        return new e(service, items.getJSONObject(0));
    }

    public void setSubject(String subject) throws Exception {
        json.put("subject", subject);
    }

    /** setBody */
    public void a(ar body) throws Exception {
        this.body = body;
    }

    /** getAttachments */
    public h awt() throws c {
        return attachments;
    }

    /** getToRecipients */
    public o awh() throws c {
        return toRecipients;
    }

    /** getBccRecipients */
    public o awi() throws c {
        return bccRecipients;
    }

    /** getCcRecipients */
    public o awj() throws c {
        return ccRecipients;
    }

    /** getFrom */
    public n awk() throws c {
        JSONObject from = json.optJSONObject("from");
        return from == null ? null : new n(from.optString("name", null), from.optString("address"));
    }

    /** getIsRead */
    public Boolean awl() throws c {
        return (Boolean) require("isRead");
    }

    /** getReplyTo */
    public String awm() throws c {
        return json.optString("replyTo", null);
    }

    /** getMimeContent */
    public as aws() throws c {
        return new as((String) require("mime"));
    }

    /** setIsRead: kept until update is called. */
    public void g(boolean isRead) throws Exception {
        // The flag waits here until b is called, so awl keeps returning the loaded value until
        // then. In the EWS client, the setter changes the property at once and its getter returns
        // the new value.
        readChange = isRead;
    }

    /** update(ConflictResolutionMode): writes the changed properties. */
    public void b(b.a.a.a.c.a.f.a_2 conflictResolution) throws Exception {
        // Only the read flag goes to the server. A subject set by setSubject or a body set by a is
        // not sent, unlike the EWS client, whose update writes every changed property.
        JSONObject args = new JSONObject().put("id", awr().getUniqueId()).put("conflict", conflictResolution.name());
        if (readChange != null) {
            args.put("isRead", readChange.booleanValue());
        }
        service.call("UpdateItem", args);
        if (readChange != null) {
            json.put("isRead", readChange.booleanValue());
            readChange = null;
        }
    }

    /**
     * sendAndSaveCopy: the message is saved in Drafts with its attachments first, then sent; the
     * server moves it to Sent Items and delivers it.
     */
    public void awg() throws Exception {
        JSONObject item = new JSONObject(json.toString());
        item.put("to", addresses(toRecipients));
        item.put("cc", addresses(ccRecipients));
        item.put("bcc", addresses(bccRecipients));
        if (body != null) {
            item.put("body", new JSONObject().put("type", body.getBodyType().name()).put("text", body.getText()));
        }
        JSONArray files = new JSONArray();
        for (h.FileAttachment attachment : attachments.getItems()) {
            File file = new File(attachment.fileName);
            String type = URLConnection.guessContentTypeFromName(attachment.name);
            files.put(new JSONObject()
                    .put("name", attachment.name)
                    .put("contentType", type == null ? "application/octet-stream" : type)
                    .put("content", Base64.encodeToString(readFile(file), Base64.NO_WRAP)));
        }
        item.put("attachments", files);
        String id = service.call("CreateItem", new JSONObject().put("disposition", "SaveOnly").put("item", item))
                .getString("id");
        json.put("id", id);
        service.call("SendItem", new JSONObject().put("id", id).put("saveIn", "SentItems"));
    }

    private static JSONArray addresses(o collection) throws Exception {
        JSONArray array = new JSONArray();
        if (collection != null) {
            for (n address : collection) {
                array.put(address.toJson());
            }
        }
        return array;
    }

    private static byte[] readFile(File file) throws java.io.IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
