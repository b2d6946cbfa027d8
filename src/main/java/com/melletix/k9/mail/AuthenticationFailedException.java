/*
 * A MessagingException subtype, so callers can catch refused credentials apart from other mail
 * failures; both constructors only pass to the parent.
 */
package com.melletix.k9.mail;

/**
 * The server refused the account's credentials.
 */
public class AuthenticationFailedException extends MessagingException {

    public AuthenticationFailedException(String message) {
        super(message);
    }

    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
