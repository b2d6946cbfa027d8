package com.ixnodor.agent.app.mobile.g2;

/**
 * The AsyncTask side of the injectors. AsyncTask runs are reported by the tasks themselves
 * (MobileDispatcher.IxnodorThreadStart/IxnodorThreadEnd in doInBackground); this class's monitor
 * is the lock the injectors share for their per-thread timing state.
 */
public final class AsyncTaskInjector {

    private AsyncTaskInjector() {
    }
}
