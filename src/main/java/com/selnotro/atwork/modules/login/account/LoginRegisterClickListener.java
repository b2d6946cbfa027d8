/*
 * Click handler that sends the clicked view to MobileDispatcher.monitorListener, then hands it to
 * LoginFragment.openRegisterPage; the order is the same on every click.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LoginRegisterClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    private LoginRegisterClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static factory for the private constructor; the listener holds a strong reference to the
     * fragment.
     */
    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginRegisterClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginFragment$$Lambda$8", "onClick", "onClick(Landroid/view/View;)V");
        fragment.openRegisterPage(view);
    }
}
