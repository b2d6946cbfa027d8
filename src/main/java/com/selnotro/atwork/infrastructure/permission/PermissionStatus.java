package com.selnotro.atwork.infrastructure.permission;

/**
 * NOT_FOUND: the permission is not one the system knows.
 */
public enum PermissionStatus {
    GRANTED,
    DENIED,
    NOT_FOUND
}
