/*
 * Runnable that LoginWithAccountFragment.scheduleUiRefresh posts with a 20 ms delay; when run it
 * calls scheduleForgetPasswordCheck, which moves the work to the UI thread, between
 * MobileDispatcher's start and end calls.
 */
package com.selnotro.atwork.modules.login.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ForgetPasswordCheckTask implements Runnable {

    private final LoginWithAccountFragment fragment;

    private ForgetPasswordCheckTask(LoginWithAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LoginWithAccountFragment fragment) {
        return new ForgetPasswordCheckTask(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.scheduleForgetPasswordCheck();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
