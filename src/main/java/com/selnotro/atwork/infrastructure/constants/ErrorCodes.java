package com.selnotro.atwork.infrastructure.constants;

/**
 * Status codes of server answers that the app reacts to.
 */
public class ErrorCodes {

    public static final int DISCUSSION_NOT_FOUND = 203001;
}
