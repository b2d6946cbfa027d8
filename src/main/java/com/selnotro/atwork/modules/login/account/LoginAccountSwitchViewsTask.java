/*
 * Runs LoginFragment.updateAccountSwitchViews later, on whatever thread runs it, with the flag
 * given to create.
 */
package com.selnotro.atwork.modules.login.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Passes a flag captured at creation to LoginFragment.updateAccountSwitchViews when run, with
 * monitor markers around the call.
 */
final class LoginAccountSwitchViewsTask implements Runnable {

    private final LoginFragment fragment;
    /**
     * The flag is fixed at creation, so a task posted earlier passes the value it had then.
     */
    private final boolean flag;

    private LoginAccountSwitchViewsTask(LoginFragment fragment, boolean flag) {
        this.fragment = fragment;
        this.flag = flag;
    }

    public static Runnable create(LoginFragment fragment, boolean flag) {
        return new LoginAccountSwitchViewsTask(fragment, flag);
    }

    @Override
    public void run() {
        // Start and end markers bracket the call for MobileDispatcher.
        MobileDispatcher.IxnodorThreadStart();
        fragment.updateAccountSwitchViews(flag);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
