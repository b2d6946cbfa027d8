/*
 * Click listener for the back image on the setup screen. Each click passes the view and fixed
 * descriptor strings to MobileDispatcher.monitorListener, then forwards the view to the fragment's
 * onBackClicked.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.Arrays;

final class  BackClickListener implements View.OnClickListener {
    private final GestureCodeInputFragment fragment;

    /**
     * The constructor is private, so create is the only way to build one.
     */
    private  BackClickListener(GestureCodeInputFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(GestureCodeInputFragment fragment) {
        return new  BackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        MobileDispatcher.monitorListener(new ArrayList<Object>(Arrays.asList(view)), "com/selnotro/atwork/modules/gesturecode/fragment/GestureCodeInputFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        fragment.onBackClicked(view);
    }
}
