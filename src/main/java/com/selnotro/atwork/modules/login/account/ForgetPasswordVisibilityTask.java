/*
 * Runnable that scheduleForgetPasswordCheck hands to Activity.runOnUiThread, so that
 * updateForgetPasswordVisibility changes the forget-password text view on the UI thread. The
 * fragment call runs between MobileDispatcher's start and end calls.
 */
package com.selnotro.atwork.modules.login.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ForgetPasswordVisibilityTask implements Runnable {

    private final LoginWithAccountFragment fragment;

    private ForgetPasswordVisibilityTask(LoginWithAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LoginWithAccountFragment fragment) {
        return new ForgetPasswordVisibilityTask(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.updateForgetPasswordVisibility();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
