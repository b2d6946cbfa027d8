package com.selnotro.atwork.infrastructure.model.voip;

/**
 * Presence of a member in a voip meeting.
 */
public enum MemberStatus {

    UserStatus_NotJoined,

    UserStatus_Joined,

    UserStatus_Left,

    UserStatus_Rejected
}
