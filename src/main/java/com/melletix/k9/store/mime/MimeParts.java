package com.melletix.k9.store.mime;

import com.melletix.k9.mail.Body;
import com.melletix.k9.store.ews.Part;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the part tree of a message.
 */
public class MimeParts {

    /**
     * The leaf parts (those whose body is not a multipart) of the part, depth first in the order
     * they appear. A part without a body is left out.
     */
    public static List<Part> collectParts(Part part) {
        List<Part> parts = new ArrayList<>();
        collect(part, parts);
        return parts;
    }

    private static void collect(Part part, List<Part> parts) {
        Body body = part.getBody();
        if (body instanceof MimeMultipart) {
            MimeMultipart multipart = (MimeMultipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                collect(multipart.getBodyPart(i), parts);
            }
        } else if (body != null) {
            parts.add(part);
        }
    }

    /**
     * A part is an attachment when its disposition says so, when it carries a file name, or when
     * its body is not text.
     */
    public static boolean isAttachment(Part part) {
        try {
            String disposition = part.getDisposition();
            if (disposition != null && "attachment".equalsIgnoreCase(MimeUtility.getHeaderParameter(disposition, null))) {
                return true;
            }
            if (MimeUtility.getHeaderParameter(part.getContentType(), "name") != null
                    || MimeUtility.getHeaderParameter(disposition, "filename") != null) {
                return true;
            }
        } catch (com.melletix.k9.mail.MessagingException e) {
            return false;
        }
        return !(part.getBody() instanceof TextBody);
    }
}
