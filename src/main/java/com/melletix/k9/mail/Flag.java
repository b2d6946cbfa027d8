package com.melletix.k9.mail;

/**
 * Flags of a message.
 */
public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    DRAFT
}
