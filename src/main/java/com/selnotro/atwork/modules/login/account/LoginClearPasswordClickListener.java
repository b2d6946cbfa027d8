/*
 * Click handler that reports the clicked view to MobileDispatcher.monitorListener and then passes
 * the same view to LoginFragment.clearPassword, so reporting always comes before the fragment
 * call.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LoginClearPasswordClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    private LoginClearPasswordClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static factory wrapping the private constructor; the returned listener keeps a strong
     * reference to the fragment.
     */
    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginClearPasswordClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginFragment$$Lambda$4", "onClick", "onClick(Landroid/view/View;)V");
        fragment.clearPassword(view);
    }
}
