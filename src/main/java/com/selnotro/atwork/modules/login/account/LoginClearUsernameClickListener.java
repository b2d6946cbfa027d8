/*
 * Click handler that sends the clicked view to MobileDispatcher.monitorListener, then forwards it
 * to LoginFragment.clearUsername; the fragment call runs only after the dispatcher call returns.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LoginClearUsernameClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    private LoginClearUsernameClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static factory around the private constructor; each call builds a new listener bound to the
     * given fragment.
     */
    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginClearUsernameClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginFragment$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        fragment.clearUsername(view);
    }
}
