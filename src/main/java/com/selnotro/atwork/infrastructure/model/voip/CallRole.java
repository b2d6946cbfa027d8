package com.selnotro.atwork.infrastructure.model.voip;

/**
 * Side of a member in a voip call.
 */
public enum CallRole {

    Originator,

    Recipient
}
