/*
 * Holds an ordered list of parts with a boundary and subtype and writes them as MIME text.
 * MimeBodyPart and MimeMessage copy getContentType into their header, so the header and the
 * written delimiters share one boundary.
 */
package com.melletix.k9.store.mime;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.BodyPart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A multipart body: its parts and the boundary between them.
 */
public class MimeMultipart implements Body {

    private final List<BodyPart> mParts = new ArrayList<>();
    private final String mBoundary;
    private String mSubType;

    public MimeMultipart() {
        // With dashes stripped from the random UUID, the boundary is "----" followed by 32 hex
        // digits.
        this.mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");
        this.mSubType = "mixed";
    }

    /** For a parsed multipart, with the boundary and subtype of its Content-Type. */
    public MimeMultipart(String contentType) {
        // contentType must not be null, since the MIME type lookup below would call toLowerCase on
        // null. A missing boundary parameter gets a fresh random one.
        String boundary = MimeUtility.getHeaderParameter(contentType, "boundary");
        this.mBoundary = boundary == null ? "----" + UUID.randomUUID().toString().replace("-", "") : boundary;
        String mimeType = MimeUtility.getHeaderParameter(contentType, null).toLowerCase(Locale.US);
        // Example: "multipart/alternative; boundary=x" gives subtype alternative, and a
        // non-multipart type gives mixed.
        this.mSubType = mimeType.startsWith("multipart/") ? mimeType.substring("multipart/".length()) : "mixed";
    }

    public String getContentType() {
        // The boundary is always quoted; getHeaderParameter strips the quotes when this is read
        // back.
        return "multipart/" + mSubType + "; boundary=\"" + mBoundary + "\"";
    }

    public int getCount() {
        return mParts.size();
    }

    public BodyPart getBodyPart(int index) {
        return mParts.get(index);
    }

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
    }

    void writeTo(OutputStream out) throws IOException, MessagingException {
        // Each part must be a MimeBodyPart, or the cast below throws ClassCastException.
        for (BodyPart part : mParts) {
            out.write(("--" + mBoundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
            ((MimeBodyPart) part).writeTo(out);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** The parts as MIME text, separated by the boundary. */
    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Each call renders the whole multipart into memory again; an IOException is wrapped
            // as a MessagingException.
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write the multipart", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}
