/*
 * Back-image listener for the lock screen. Each click reports the view and fixed descriptor
 * strings to MobileDispatcher.monitorListener, then calls onBackClicked, which runs onBackPressed
 * and ignores its result.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.Arrays;

final class LockBackClickListener implements View.OnClickListener {
    private final GestureCodeLockFragment fragment;

    /**
     * The constructor is private, so instances come only from create.
     */
    private LockBackClickListener(GestureCodeLockFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(GestureCodeLockFragment fragment) {
        return new LockBackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        MobileDispatcher.monitorListener(new ArrayList<Object>(Arrays.asList(view)), "com/selnotro/atwork/modules/gesturecode/fragment/GestureCodeLockFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        fragment.onBackClicked(view);
    }
}
