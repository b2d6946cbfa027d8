/*
 * Posts a toast by key: run passes the string given to create to the static
 * AgoraCallFragment.showToastText, so no fragment instance is held, and brackets it with
 * dispatcher markers.
 */
package com.selnotro.atwork.modules.voip.agora;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ShowToastTextRunnable implements Runnable {

    private final String key;

    private ShowToastTextRunnable(String key) {
        this.key = key;
    }

    public static Runnable create(String key) {
        return new ShowToastTextRunnable(key);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        AgoraCallFragment.showToastText(key);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
