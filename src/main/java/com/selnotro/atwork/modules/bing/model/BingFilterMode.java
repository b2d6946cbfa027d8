package com.selnotro.atwork.modules.bing.model;

/**
 * Filter of a bing list tab: every bing, the bings I sent, or the bings I received.
 */
public enum BingFilterMode {
    ALL,
    SEND,
    RECEIVE
}
