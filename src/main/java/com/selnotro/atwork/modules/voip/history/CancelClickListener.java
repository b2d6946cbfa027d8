/*
 * Forwards clicks on the cancel button to VoipSelectModeFragment.onCancelClick, which finishes the
 * screen. Each click is first reported to MobileDispatcher.monitorListener, with the clicked view
 * and a fixed class and method signature string.
 */
package com.selnotro.atwork.modules.voip.history;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class CancelClickListener implements View.OnClickListener {
    private final VoipSelectModeFragment fragment;

    private CancelClickListener(VoipSelectModeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VoipSelectModeFragment fragment) {
        return new CancelClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The view is wrapped in a one-element list because that is the argument form the monitor
        // call takes.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/voip/fragment/VoipSelectModeFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onCancelClick(view);
    }
}
