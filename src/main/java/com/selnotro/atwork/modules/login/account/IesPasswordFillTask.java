/*
 * Runnable that carries an IesAccount from initIes, which posts it 100 ms later, to
 * fillIesPassword, which fills the password and logs in when the account holds one.
 */
package com.selnotro.atwork.modules.login.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.IesAccount;

final class IesPasswordFillTask implements Runnable {

    private final LoginWithAccountFragment fragment;
    /**
     * Fixed at creation; fillIesPassword reads it without a null check, and initIes posts only
     * non-null accounts.
     */
    private final IesAccount userInfo;

    private IesPasswordFillTask(LoginWithAccountFragment fragment, IesAccount userInfo) {
        this.fragment = fragment;
        this.userInfo = userInfo;
    }

    public static Runnable create(LoginWithAccountFragment fragment, IesAccount userInfo) {
        return new IesPasswordFillTask(fragment, userInfo);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.fillIesPassword(userInfo);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
