package com.selnotro.atwork.infrastructure.model;

/**
 * A mail account shown as a session: the mail client's account uuid, whether it has unread mail
 * (1) and the id of the newest mail. identifier is the session identifier.
 */
public class K9Account {

    public String identifier;

    public String accountuuid;

    public int unread;

    public String latestemailid;
}
