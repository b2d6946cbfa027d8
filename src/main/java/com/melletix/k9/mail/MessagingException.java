package com.melletix.k9.mail;

/**
 * A mail operation that failed: the store could not be reached, refused the request, or returned
 * something that could not be read.
 */
public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
