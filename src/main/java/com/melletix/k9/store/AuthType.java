package com.melletix.k9.store;

/**
 * How the client proves the account's identity to the server.
 */
public enum AuthType {
    PLAIN
}
