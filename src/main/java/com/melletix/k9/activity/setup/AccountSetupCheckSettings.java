package com.melletix.k9.activity.setup;

/**
 * Which server settings of an account are checked: the incoming (mailbox) or the outgoing
 * (sending) ones.
 */
public class AccountSetupCheckSettings {

    public enum CheckDirection {
        INCOMING,
        OUTGOING
    }
}
