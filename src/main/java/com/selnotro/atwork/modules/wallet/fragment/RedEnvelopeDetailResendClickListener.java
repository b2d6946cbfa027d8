/*
 * Resend-button click handler for a RedEnvelopeDetailFragment. Each click passes a one-element
 * list holding the clicked view, plus fixed class, method and signature strings, to
 * MobileDispatcher.monitorListener, then calls onResendClick on the fragment it was created for.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RedEnvelopeDetailResendClickListener implements View.OnClickListener {
    private final RedEnvelopeDetailFragment fragment;

    private RedEnvelopeDetailResendClickListener(RedEnvelopeDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The private constructor makes this factory the only way to obtain an instance.
     */
    public static View.OnClickListener create(RedEnvelopeDetailFragment fragment) {
        return new RedEnvelopeDetailResendClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/wallet/fragment/RedEnvelopeDetailFragment$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onResendClick(view);
    }
}
