/*
 * Click handler that reports the clicked view to MobileDispatcher.monitorListener, then calls
 * LoginFragment.onLoginClick with it; the dispatcher call always comes first.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LoginSubmitClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    private LoginSubmitClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static factory around the private constructor; the fragment passed here receives each click.
     */
    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginSubmitClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginFragment$$Lambda$6", "onClick", "onClick(Landroid/view/View;)V");
        fragment.onLoginClick(view);
    }
}
