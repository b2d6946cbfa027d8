/*
 * Connects a view's clicks to a WalletPayManagerFragment: each click is first reported to
 * MobileDispatcher.monitorListener, with the view in a list plus fixed label strings, and only
 * then handed to the fragment.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener that passes every click to the fragment's onModifyMobileClick; instances are made
 * only through create.
 */
final class PayManagerClickListener implements View.OnClickListener {
    private final WalletPayManagerFragment owner;

    private PayManagerClickListener(WalletPayManagerFragment fragment) {
        owner = fragment;
    }

    public static View.OnClickListener create(WalletPayManagerFragment fragment) {
        return new PayManagerClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
    List<Object> __mdWeaveArgsHolder = new ArrayList<Object>();
    __mdWeaveArgsHolder.add(view);
    // The report runs before the fragment handler, so it is made even if that handler throws.
    MobileDispatcher.monitorListener(__mdWeaveArgsHolder, "com/selnotro/atwork/modules/wallet/fragment/WalletPayManagerFragment$$Lambda$4", "onClick", "onClick(Landroid/view/View;)V");
    owner.onModifyMobileClick(view);
    }
}
