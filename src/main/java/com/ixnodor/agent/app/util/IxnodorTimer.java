package com.ixnodor.agent.app.util;

/**
 * The agent's clock in epoch milliseconds. It runs on System.nanoTime from a wall-clock base, so
 * a change of the device clock does not make durations jump or go negative; syncTimeCheck takes
 * the wall clock again as the new base.
 */
public class IxnodorTimer {

    private static long baseMilli = System.currentTimeMillis();
    private static long baseNano = System.nanoTime();

    public static synchronized void syncTimeCheck() {
        baseMilli = System.currentTimeMillis();
        baseNano = System.nanoTime();
    }

    public static synchronized long getIxnodorTimeMilli() {
        return baseMilli + (System.nanoTime() - baseNano) / 1000000L;
    }

    /**
     * Native records carry gettimeofday times in microseconds; this gives them in milliseconds.
     */
    public static long getIxnodorTimeMilli(long nativeTimeMicro) {
        return nativeTimeMicro / 1000L;
    }
}
