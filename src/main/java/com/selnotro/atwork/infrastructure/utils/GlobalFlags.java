package com.selnotro.atwork.infrastructure.utils;

/**
 * Process-wide state of the gesture lock.
 */
public class GlobalFlags {

    /**
     * True while the gesture lock screen is showing.
     */
    public static volatile boolean gestureLocking = false;

    /**
     * Lock on every start, not only after the app went to the background.
     */
    public static volatile boolean lockAlways = false;

    /**
     * A new lock screen may start only while none is showing.
     */
    public static boolean isLockPermitted() {
        return !gestureLocking;
    }
}
