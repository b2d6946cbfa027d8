/*
 * Listener for the password login button. It reports each click with fixed descriptor strings to
 * MobileDispatcher.monitorListener, then calls onLoginClicked, which sends the typed text to
 * AuthTasks.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.Arrays;

final class LoginClickListener implements View.OnClickListener {
    private final GestureCodeLockFragment fragment;

    /**
     * The constructor is private, so create is the only way to build one, and each listener holds
     * one fragment reference.
     */
    private LoginClickListener(GestureCodeLockFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(GestureCodeLockFragment fragment) {
        return new LoginClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        MobileDispatcher.monitorListener(new ArrayList<Object>(Arrays.asList(view)), "com/selnotro/atwork/modules/gesturecode/fragment/GestureCodeLockFragment$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        fragment.onLoginClicked(view);
    }
}
