/*
 * Click handler that reports the clicked view to MobileDispatcher.monitorListener and then
 * forwards it to LoginFragment.togglePasswordVisibility, reporting before the fragment call.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LoginPasswordToggleClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    private LoginPasswordToggleClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static factory around the private constructor; each call returns a new listener tied to the
     * fragment passed in.
     */
    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginPasswordToggleClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginFragment$$Lambda$5", "onClick", "onClick(Landroid/view/View;)V");
        fragment.togglePasswordVisibility(view);
    }
}
