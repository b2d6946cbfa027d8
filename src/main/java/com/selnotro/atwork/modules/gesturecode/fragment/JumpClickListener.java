/*
 * Click listener for the skip text on the setup screen. It passes the view and fixed descriptor
 * strings to MobileDispatcher.monitorListener, then forwards to onJumpClicked, which rechecks the
 * skip setting itself.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.Arrays;

final class  JumpClickListener implements View.OnClickListener {
    private final GestureCodeInputFragment fragment;

    /**
     * The constructor is private, so instances come only from create.
     */
    private  JumpClickListener(GestureCodeInputFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(GestureCodeInputFragment fragment) {
        return new  JumpClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        MobileDispatcher.monitorListener(new ArrayList<Object>(Arrays.asList(view)), "com/selnotro/atwork/modules/gesturecode/fragment/GestureCodeInputFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        fragment.onJumpClicked(view);
    }
}
