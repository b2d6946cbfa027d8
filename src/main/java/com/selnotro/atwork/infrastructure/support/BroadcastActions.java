package com.selnotro.atwork.infrastructure.support;

public class BroadcastActions {

    /**
     * Local broadcast asking the app to show EXTRA_TOAST_MESSAGE as a toast.
     */
    public static final String ACTION_SHOW_TOAST = "ACTION_SHOW_TOAST";

    public static final String EXTRA_TOAST_MESSAGE = "EXTRA_TOAST_MESSAGE";
}
