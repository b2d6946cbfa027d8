/*
 * Runnable that calls LoginFragment.updateLoginStateOnUi with the boolean captured at creation,
 * between MobileDispatcher's start and end calls. The field is final, so each flag value needs its
 * own task.
 */
package com.selnotro.atwork.modules.login.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class LoginStateUpdateTask implements Runnable {

    private final LoginFragment fragment;
    private final boolean flag;

    private LoginStateUpdateTask(LoginFragment fragment, boolean flag) {
        this.fragment = fragment;
        this.flag = flag;
    }

    public static Runnable create(LoginFragment fragment, boolean flag) {
        return new LoginStateUpdateTask(fragment, flag);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.updateLoginStateOnUi(flag);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
