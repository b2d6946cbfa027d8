package com.melletix.k9.mail;

import java.io.InputStream;

/**
 * The content of a message or of one of its parts.
 */
public interface Body {

    /**
     * The content as bytes: decoded text or attachment data, or the encoded parts of a multipart.
     */
    InputStream getInputStream() throws MessagingException;
}
