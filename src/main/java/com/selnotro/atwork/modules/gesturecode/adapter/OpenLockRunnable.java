/*
 * Delayed task posted by toggleSwitch when the switch was checked. It opens the gesture lock
 * screen, with the call wrapped in MobileDispatcher thread start and end calls.
 */
package com.selnotro.atwork.modules.gesturecode.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class OpenLockRunnable implements Runnable {
    private final GestureCodeAdapter adapter;

    private OpenLockRunnable(GestureCodeAdapter adapter) {
        this.adapter = adapter;
    }

    public static Runnable create(GestureCodeAdapter adapter) {
        return new OpenLockRunnable(adapter);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // openGestureLock also sets the adapter's canToggle back to true, which allows the next
        // toggle.
        adapter.openGestureLock();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
