/*
 * Click listener that first reports each click to MobileDispatcher.monitorListener, passing a list
 * holding the view plus fixed label and method strings, and then calls onOriginalToggleClick on
 * the owning ChangePayPasswordFragment. Because the constructor is private, create is the only way
 * to get one.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class OriginalPasswordToggleClickListener implements View.OnClickListener {
    private final ChangePayPasswordFragment owner;

    private OriginalPasswordToggleClickListener(ChangePayPasswordFragment fragment) {
        owner = fragment;
    }

    public static View.OnClickListener create(ChangePayPasswordFragment fragment) {
        return new OriginalPasswordToggleClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
    List<Object> __mdWeaveArgsHolder = new ArrayList<Object>();
    __mdWeaveArgsHolder.add(view);
    MobileDispatcher.monitorListener(__mdWeaveArgsHolder, "com/selnotro/atwork/modules/wallet/fragment/ChangeWalletPayPasswordFragment$$Lambda$5", "onClick", "onClick(Landroid/view/View;)V");
    owner.onOriginalToggleClick(view);
    }
}
