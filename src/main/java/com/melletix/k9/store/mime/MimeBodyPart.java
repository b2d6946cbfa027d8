/*
 * Holds one entity of a multipart, a header list and a body, and renders them back to MIME text in
 * writeTo. The parser builds parts through the package constructor from headers it has already
 * read, while callers use the public constructors. A multipart body is written by handing off to
 * MimeMultipart.writeTo.
 */
package com.melletix.k9.store.mime;

import android.util.Base64;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.BodyPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One part of a multipart: its headers and its body.
 */
public class MimeBodyPart extends BodyPart {

    protected final MimeHeader mHeader;
    protected Body mBody;

    public MimeBodyPart() {
        this(new MimeHeader());
    }

    public MimeBodyPart(Body body, String mimeType) {
        this(new MimeHeader());
        // With a null type no Content-Type is set, so getContentType reports text/plain.
        if (mimeType != null) {
            mHeader.setHeader("Content-Type", mimeType);
        }
        mBody = body;
    }

    /**
     * The header object is stored as given, so later changes to it show in this part.
     */
    MimeBodyPart(MimeHeader header) {
        this.mHeader = header;
    }

    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public String getContentType() {
        return mHeader.getContentType();
    }

    @Override
    public String getDisposition() {
        return mHeader.getDisposition();
    }

    @Override
    public String getMimeType() {
        return mHeader.getMimeType();
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        this.mBody = body;
    }

    /**
     * Writes the part as MIME text: the headers, then the body (a multipart as its parts, any
     * other body base64-encoded).
     */
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        if (mBody instanceof MimeMultipart) {
            // Copying the multipart's Content-Type keeps the header's boundary equal to the one
            // its parts are written with. Both branches change this part's headers, and the change
            // stays after writing.
            mHeader.setHeader("Content-Type", ((MimeMultipart) mBody).getContentType());
            out.write(mHeader.toText().getBytes(StandardCharsets.UTF_8));
            // This empty line ends the header block.
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            ((MimeMultipart) mBody).writeTo(out);
            return;
        }
        mHeader.setHeader("Content-Transfer-Encoding", "base64");
        out.write(mHeader.toText().getBytes(StandardCharsets.UTF_8));
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        if (mBody != null) {
            InputStream in = mBody.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            // Base64.CRLF leaves line wrapping on but ends each encoded line with CRLF, like the
            // header lines. A null body writes only the headers and the blank line.
            out.write(Base64.encode(data.toByteArray(), Base64.CRLF));
        }
    }
}
