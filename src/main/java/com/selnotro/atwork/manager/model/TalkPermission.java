package com.selnotro.atwork.manager.model;

/**
 * Whether the user may chat with a colleague; NETWORK_FAILED when that could not be checked.
 */
public enum TalkPermission {
    CAN_TALK,
    CANNOT_TALK,
    NETWORK_FAILED
}
