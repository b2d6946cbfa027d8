/*
 * Delayed task posted by toggleSwitch when the switch was unchecked. It opens the gesture input
 * screen, with the call wrapped in MobileDispatcher thread start and end calls.
 */
package com.selnotro.atwork.modules.gesturecode.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class OpenInputRunnable implements Runnable {
    private final GestureCodeAdapter adapter;

    private OpenInputRunnable(GestureCodeAdapter adapter) {
        this.adapter = adapter;
    }

    public static Runnable create(GestureCodeAdapter adapter) {
        return new OpenInputRunnable(adapter);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // openGestureInput also sets the adapter's canToggle back to true, which allows the next
        // toggle.
        adapter.openGestureInput();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
