/*
 * Wraps LoginFragment.scrollToInput in a Runnable so it can be posted and run later, with
 * MobileDispatcher's thread start and end markers placed around the call.
 */
package com.selnotro.atwork.modules.login.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runnable that calls LoginFragment.scrollToInput between the MobileDispatcher thread start and
 * end markers.
 */
final class LoginScrollToInputTask implements Runnable {

    private final LoginFragment fragment;

    /**
     * The fragment is fixed at creation, so each run scrolls that same instance.
     */
    private LoginScrollToInputTask(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LoginFragment fragment) {
        return new LoginScrollToInputTask(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.scrollToInput();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
