package com.selnotro.atwork.modules.login.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runnable that calls LoginFragment.scrollToInput between the MobileDispatcher thread start and
 * end markers.
 */
final class LoginFragmentStartTask implements Runnable {

    private final LoginFragment fragment;

    private LoginFragmentStartTask(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LoginFragment fragment) {
        return new LoginFragmentStartTask(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.scrollToInput();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
