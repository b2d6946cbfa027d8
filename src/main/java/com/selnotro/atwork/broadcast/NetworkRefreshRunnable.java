/*
 * Runs NetworkBroadcastReceiver's network-state refresh as a Runnable bound to one Context, with
 * the work placed between MobileDispatcher.IxnodorThreadStart and IxnodorThreadEnd on whichever
 * thread runs it.
 */
package com.selnotro.atwork.broadcast;

import android.content.Context;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class NetworkRefreshRunnable implements Runnable {

    private final Context context;

    private NetworkRefreshRunnable(Context context) {
        this.context = context;
    }

    public static Runnable create(Context context) {
        return new NetworkRefreshRunnable(context);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        NetworkBroadcastReceiver.refreshNetworkState(context);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
