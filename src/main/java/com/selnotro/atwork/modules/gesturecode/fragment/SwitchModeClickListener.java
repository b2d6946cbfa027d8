/*
 * Listener for the mode switch text on the lock screen. It reports each click with the view and
 * fixed descriptor strings to MobileDispatcher.monitorListener, then calls onSwitchModeClicked,
 * which toggles between the pattern and password panels.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.Arrays;

final class SwitchModeClickListener implements View.OnClickListener {
    private final GestureCodeLockFragment fragment;

    /**
     * The constructor is private, so instances come only from create.
     */
    private SwitchModeClickListener(GestureCodeLockFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(GestureCodeLockFragment fragment) {
        return new SwitchModeClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        MobileDispatcher.monitorListener(new ArrayList<Object>(Arrays.asList(view)), "com/selnotro/atwork/modules/gesturecode/fragment/GestureCodeLockFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        fragment.onSwitchModeClicked(view);
    }
}
