/*
 * Click handler that reports the view to MobileDispatcher.monitorListener, then calls
 * LoginFragment.hideKeyboardOnClick with the same view; the reporting step always runs first.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LoginHideKeyboardClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    private LoginHideKeyboardClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static factory wrapping the private constructor; the listener keeps the given fragment for
     * its whole lifetime.
     */
    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginHideKeyboardClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        fragment.hideKeyboardOnClick(view);
    }
}
