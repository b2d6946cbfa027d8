package com.melletix.k9.store.ews;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.MessagingException;

/**
 * A MIME entity: a message or one part of it, with its headers and body.
 */
public interface Part {

    /** The Content-Type header, or text/plain when there is none. */
    String getContentType() throws MessagingException;

    /** The Content-Disposition header, or null. */
    String getDisposition() throws MessagingException;

    /** All values of a header, or null when the header is absent. */
    String[] getHeader(String name) throws MessagingException;

    /** The MIME type of the Content-Type header, lower case, without parameters. */
    String getMimeType() throws MessagingException;

    Body getBody();

    void setBody(Body body) throws MessagingException;

    /**
     * The body of a stored attachment, which knows the headers of its part and the attachment's
     * id in the local store.
     */
    interface PartBody extends Body {

        String getContentType() throws MessagingException;

        String getDisposition() throws MessagingException;

        String getHeader(String name) throws MessagingException;

        String getMimeType() throws MessagingException;

        long getAttachmentId();
    }
}
