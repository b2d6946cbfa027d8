package com.selnotro.atwork.infrastructure.model;

/**
 * The logged-in user's relation to another user: mType 1 for a friend, 2 for a user the list
 * was loaded for otherwise.
 */
public class Relationship {

    public String mUserId;

    public int mType;
}
