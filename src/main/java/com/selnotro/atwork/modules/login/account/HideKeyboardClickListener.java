/*
 * Click listener set on the fragment's KeyboardRelativeLayout, so that a tap on the layout hides
 * the soft keyboard through onHideKeyboardClick.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class HideKeyboardClickListener implements View.OnClickListener {

    private final LoginWithAccountFragment fragment;

    private HideKeyboardClickListener(LoginWithAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LoginWithAccountFragment fragment) {
        return new HideKeyboardClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed to MobileDispatcher.monitorListener with a fixed class path
        // and method signature before the fragment is called.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/login/fragment/LoginWithAccountFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onHideKeyboardClick(v);
    }
}
