/*
 * A Runnable that calls the burn detail fragment's finish between MobileDispatcher's thread start
 * and end calls. It can be posted for deferred execution and is made only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class FinishRunnable implements Runnable {
    private final BurnDetailFragment fragment;

    private FinishRunnable(BurnDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(BurnDetailFragment fragment) {
        return new FinishRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.finish();
        // Skipped if finish throws, because the calls are not wrapped in try/finally.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
