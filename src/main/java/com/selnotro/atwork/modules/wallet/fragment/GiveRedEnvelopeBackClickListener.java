/*
 * Forwards a click to the owning GiveRedEnvelopeFragment's onBackClicked with the same view. The
 * view is first passed to MobileDispatcher.monitorListener, so the report comes before the
 * fragment acts.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class GiveRedEnvelopeBackClickListener implements View.OnClickListener{
    private final GiveRedEnvelopeFragment fragment;

    private GiveRedEnvelopeBackClickListener(GiveRedEnvelopeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance, and callers
     * see it only as a View.OnClickListener.
     */
    public static View.OnClickListener create(GiveRedEnvelopeFragment fragment) {
        return new GiveRedEnvelopeBackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<Object>();
        list.add(view);
        // report the click to the monitoring agent
        MobileDispatcher.monitorListener(list,"com/selnotro/atwork/modules/wallet/fragment/GiveRedEnvelopeFragment$$Lambda$" + 1,"onClick","onClick(Landroid/view/View;)V");
        fragment.onBackClicked(view);
    }
}
