package com.selnotro.atwork.modules.bing.model;

/**
 * How the member list of a bing is opened: SHOW lists the receivers, SELECT picks members to @.
 */
public enum BingSelectMode {
    SHOW,
    SELECT
}
