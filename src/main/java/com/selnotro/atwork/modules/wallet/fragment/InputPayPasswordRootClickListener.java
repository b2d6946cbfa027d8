/*
 * Forwards a tap on the root layout to InputPayPasswordDialogFragment.onRootClicked, which
 * dismisses the dialog after hiding the keyboard. The clicked view goes to
 * MobileDispatcher.monitorListener first.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class InputPayPasswordRootClickListener implements View.OnClickListener{
    private final InputPayPasswordDialogFragment fragment;

    private InputPayPasswordRootClickListener(InputPayPasswordDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so callers must use this factory, which returns the listener as
     * a plain View.OnClickListener.
     */
    public static View.OnClickListener create(InputPayPasswordDialogFragment fragment) {
        return new InputPayPasswordRootClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<Object>();
        list.add(view);
        // report the click to the monitoring agent
        MobileDispatcher.monitorListener(list,"com/selnotro/atwork/modules/wallet/fragment/InputPayPasswordDialogFragment$$Lambda$" + 2,"onClick","onClick(Landroid/view/View;)V");
        fragment.onRootClicked(view);
    }
}
