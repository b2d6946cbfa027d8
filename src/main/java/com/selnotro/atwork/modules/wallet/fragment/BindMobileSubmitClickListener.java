/*
 * Click handler for the right-hand Done button in BindMobileFragment's title bar. Each click wraps
 * the clicked view in a one-element list and passes it, with fixed class, method and signature
 * strings, to MobileDispatcher.monitorListener. It then forwards the view to onSubmitClick, which
 * branches on the bind or modify mode.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BindMobileSubmitClickListener implements View.OnClickListener {
    private final BindMobileFragment fragment;

    private BindMobileSubmitClickListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BindMobileFragment fragment) {
        return new BindMobileSubmitClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/wallet/fragment/WalletBindMobileFragment$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onSubmitClick(view);
    }
}
