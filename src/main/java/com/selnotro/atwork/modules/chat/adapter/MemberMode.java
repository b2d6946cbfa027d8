package com.selnotro.atwork.modules.chat.adapter;

/**
 * What the member grid of a chat's info offers before the members: nothing, an add cell, or add
 * and remove cells (the owner of a discussion).
 */
public enum MemberMode {
    Noting,
    OnlyCanAdd,
    CanAddAndRemove
}
