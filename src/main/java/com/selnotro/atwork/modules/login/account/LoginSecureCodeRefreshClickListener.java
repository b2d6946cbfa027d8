/*
 * Instances are built only through create, which hides the constructor, so callers hold one only
 * as a View.OnClickListener, and each stays bound to one LoginFragment.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the click to MobileDispatcher under its own identifier, then forwards the view to
 * LoginFragment.refreshSecureCode.
 */
final class LoginSecureCodeRefreshClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    private LoginSecureCodeRefreshClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginSecureCodeRefreshClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The report takes a list of the listener's arguments, which here is only the clicked
        // view.
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The report comes first, so the click is recorded even when refreshSecureCode throws.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginFragment$$Lambda$11",
                "onClick", "onClick(Landroid/view/View;)V");
        fragment.refreshSecureCode(v);
    }
}
