/*
 * Click listener on the captcha refresh image; each tap makes the fragment reload the captcha
 * bitmap into secureCodeImage through LoginHelper.loadCaptcha.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SecureCodeRefreshClickListener implements View.OnClickListener {

    private final LoginWithAccountFragment fragment;

    private SecureCodeRefreshClickListener(LoginWithAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LoginWithAccountFragment fragment) {
        return new SecureCodeRefreshClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed to MobileDispatcher.monitorListener with a fixed class path
        // and method signature before the fragment handles the click.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/login/fragment/LoginWithAccountFragment$$Lambda$6", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onSecureCodeRefreshClick(v);
    }
}
