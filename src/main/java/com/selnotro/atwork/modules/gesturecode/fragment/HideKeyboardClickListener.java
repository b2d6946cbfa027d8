/*
 * Click listener for the lock screen's root layout. Each click passes the view and fixed
 * descriptor strings to MobileDispatcher.monitorListener, then calls the fragment's
 * onHideKeyboardClicked, which hides the keyboard for the password field.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.Arrays;

final class HideKeyboardClickListener implements View.OnClickListener {
    private final GestureCodeLockFragment fragment;

    /**
     * The constructor is private, so create is the only way to build one.
     */
    private HideKeyboardClickListener(GestureCodeLockFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(GestureCodeLockFragment fragment) {
        return new HideKeyboardClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        MobileDispatcher.monitorListener(new ArrayList<Object>(Arrays.asList(view)), "com/selnotro/atwork/modules/gesturecode/fragment/GestureCodeLockFragment$$Lambda$4", "onClick", "onClick(Landroid/view/View;)V");
        fragment.onHideKeyboardClicked(view);
    }
}
