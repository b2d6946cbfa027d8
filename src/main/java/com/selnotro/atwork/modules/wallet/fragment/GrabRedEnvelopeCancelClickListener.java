/*
 * Routes a click on the cancel button to GrabRedEnvelopeDialogFragment.onCancelClicked, which
 * dismisses the dialog. MobileDispatcher.monitorListener receives the view before the dialog
 * closes.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class GrabRedEnvelopeCancelClickListener implements View.OnClickListener{
    private final GrabRedEnvelopeDialogFragment fragment;

    private GrabRedEnvelopeCancelClickListener(GrabRedEnvelopeDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only this factory can build the listener, and it keeps the dialog fragment reference for the
     * listener's lifetime.
     */
    public static View.OnClickListener create(GrabRedEnvelopeDialogFragment fragment) {
        return new GrabRedEnvelopeCancelClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<Object>();
        list.add(view);
        // report the click to the monitoring agent
        MobileDispatcher.monitorListener(list,"com/selnotro/atwork/modules/wallet/fragment/GrabRedEnvelopeDiaLogFragment$$Lambda$" + 1,"onClick","onClick(Landroid/view/View;)V");
        fragment.onCancelClicked(view);
    }
}
