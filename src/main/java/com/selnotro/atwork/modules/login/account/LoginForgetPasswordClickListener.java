/*
 * Click handler that records the clicked view through MobileDispatcher.monitorListener and then
 * forwards it to LoginFragment.openForgetPwdPage, in that order on every click.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LoginForgetPasswordClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    private LoginForgetPasswordClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static factory for the private constructor; the fragment passed in receives every forwarded
     * click.
     */
    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginForgetPasswordClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginFragment$$Lambda$9", "onClick", "onClick(Landroid/view/View;)V");
        fragment.openForgetPwdPage(view);
    }
}
