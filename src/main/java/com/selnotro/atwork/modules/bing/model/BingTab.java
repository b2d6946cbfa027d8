package com.selnotro.atwork.modules.bing.model;

/**
 * The tabs of the bing list: every bing, the new ones (not yet confirmed by me or with unread
 * replies) and the starred ones.
 */
public enum BingTab {
    ALL,
    NEW,
    STAR
}
