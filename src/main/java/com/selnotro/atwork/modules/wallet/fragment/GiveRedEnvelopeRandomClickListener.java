/*
 * Passes a click to GiveRedEnvelopeFragment.onRandomClicked with the clicked view.
 * MobileDispatcher.monitorListener gets the view first, wrapped in a one-element list.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class GiveRedEnvelopeRandomClickListener implements View.OnClickListener{
    private final GiveRedEnvelopeFragment fragment;

    private GiveRedEnvelopeRandomClickListener(GiveRedEnvelopeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the single construction path, and it hides
     * the concrete type behind View.OnClickListener.
     */
    public static View.OnClickListener create(GiveRedEnvelopeFragment fragment) {
        return new GiveRedEnvelopeRandomClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<Object>();
        list.add(view);
        // report the click to the monitoring agent
        MobileDispatcher.monitorListener(list,"com/selnotro/atwork/modules/wallet/fragment/GiveRedEnvelopeFragment$$Lambda$" + 3,"onClick","onClick(Landroid/view/View;)V");
        fragment.onRandomClicked(view);
    }
}
