/*
 * Holds the string codes for discussion owner types; SYSTEM carries the code "ORG".
 */
package com.selnotro.atwork.infrastructure.model.discussion;

public class DiscussionOwnerType {
    public static String SYSTEM = "ORG";
    public static String INTERNAL_ORG = "INTERNAL_ORG";
}
