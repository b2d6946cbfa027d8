/*
 * Click listener that reports each click to MobileDispatcher.monitorListener, with the view in a
 * list plus fixed label and method strings, before calling onPasswordAgainToggleClick on the
 * owning ChangePayPasswordFragment. Because the constructor is private, instances come only from
 * create.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class PasswordAgainToggleClickListener implements View.OnClickListener {
    private final ChangePayPasswordFragment owner;

    private PasswordAgainToggleClickListener(ChangePayPasswordFragment fragment) {
        owner = fragment;
    }

    public static View.OnClickListener create(ChangePayPasswordFragment fragment) {
        return new PasswordAgainToggleClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
    List<Object> __mdWeaveArgsHolder = new ArrayList<Object>();
    __mdWeaveArgsHolder.add(view);
    MobileDispatcher.monitorListener(__mdWeaveArgsHolder, "com/selnotro/atwork/modules/wallet/fragment/ChangeWalletPayPasswordFragment$$Lambda$7", "onClick", "onClick(Landroid/view/View;)V");
    owner.onPasswordAgainToggleClick(view);
    }
}
