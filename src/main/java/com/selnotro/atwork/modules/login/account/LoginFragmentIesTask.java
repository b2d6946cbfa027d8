/*
 * Runnable holding a LoginFragment and an IesAccount; when run it calls fillIesAccountAndLogin
 * with that account between MobileDispatcher's start and end calls. Both references are fixed at
 * creation, so the account used is the one captured when the task was built.
 */
package com.selnotro.atwork.modules.login.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.IesAccount;

final class LoginFragmentIesTask implements Runnable {

    private final LoginFragment fragment;
    private final IesAccount userInfo;

    private LoginFragmentIesTask(LoginFragment fragment, IesAccount userInfo) {
        this.fragment = fragment;
        this.userInfo = userInfo;
    }

    public static Runnable create(LoginFragment fragment, IesAccount userInfo) {
        return new LoginFragmentIesTask(fragment, userInfo);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.fillIesAccountAndLogin(userInfo);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
