/*
 * Click handler that reports the clicked view to MobileDispatcher.monitorListener and then
 * forwards it to LoginFragment.openTermsPage, with reporting always first.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LoginSmsCodeClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    private LoginSmsCodeClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static factory wrapping the private constructor; every call binds a new listener to the
     * given fragment.
     */
    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginSmsCodeClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginFragment$$Lambda$7", "onClick", "onClick(Landroid/view/View;)V");
        fragment.openTermsPage(view);
    }
}
