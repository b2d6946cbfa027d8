/*
 * Back-button click handler for BindMobileFragment: each click puts the clicked view in a
 * one-element list and passes it, with fixed class, method and signature strings, to
 * MobileDispatcher.monitorListener before forwarding the view to the fragment.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BindMobileBackClickListener implements View.OnClickListener {
    private final BindMobileFragment fragment;

    private BindMobileBackClickListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BindMobileFragment fragment) {
        return new BindMobileBackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The dispatcher call runs first, so it happens for every click before onBackClick
        // finishes the screen.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/wallet/fragment/WalletBindMobileFragment$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onBackClick(view);
    }
}
