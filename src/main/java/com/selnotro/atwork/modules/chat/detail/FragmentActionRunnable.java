package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runnable that calls the fragment's doUpdateTask, bracketed by the MobileDispatcher thread start
 * and end calls.
 */
final class FragmentActionRunnable implements Runnable {
    private final ContentClickListener fragment;

    private FragmentActionRunnable(ContentClickListener fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ContentClickListener fragment) {
        return new FragmentActionRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.doUpdateTask();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
