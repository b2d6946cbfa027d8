/*
 * Holds one server's connection settings as immutable fields, built either from an AuthType
 * directly or from its name plus store-specific extras.
 */
package com.melletix.k9.mail;

import com.melletix.k9.store.AuthType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of an incoming or outgoing server, as they travel in a store or transport URI.
 */
public class ServerSettings {

    public final String type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    private final Map<String, String> extra;

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
            AuthType authenticationType, String username, String password) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        // This form carries no extras, so getExtra returns null.
        this.extra = null;
    }

    /**
     * With the name of the authentication type (null for none) and store-specific extras.
     */
    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
            String authenticationType, String username, String password, Map<String, String> extra) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        // AuthType.valueOf throws IllegalArgumentException for a name that is not one of the
        // enum's constants.
        this.authenticationType = authenticationType == null ? null : AuthType.valueOf(authenticationType);
        this.username = username;
        this.password = password;
        // The extras are copied and wrapped read-only, so later changes to the caller's map do not
        // show here and getExtra's map cannot be changed; null stays null.
        this.extra = extra == null ? null : Collections.unmodifiableMap(new HashMap<>(extra));
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
