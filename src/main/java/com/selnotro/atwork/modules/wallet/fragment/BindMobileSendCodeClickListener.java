/*
 * Click handler for BindMobileFragment's send-code button. Each click wraps the clicked view in a
 * one-element list and passes it, with fixed class, method and signature strings, to
 * MobileDispatcher.monitorListener. It then forwards the view to onSendCodeClick, which ignores
 * clicks while a countdown runs.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BindMobileSendCodeClickListener implements View.OnClickListener {
    private final BindMobileFragment fragment;

    private BindMobileSendCodeClickListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BindMobileFragment fragment) {
        return new BindMobileSendCodeClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/wallet/fragment/WalletBindMobileFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onSendCodeClick(view);
    }
}
