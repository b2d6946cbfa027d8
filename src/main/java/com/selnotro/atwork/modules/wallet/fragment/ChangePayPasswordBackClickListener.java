/*
 * Wraps a ChangePayPasswordFragment so that a back-button click first goes through a monitoring
 * call and then reaches the fragment's onBackClick. The private constructor means instances come
 * only from the static factory.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Back-button listener for ChangePayPasswordFragment. It reports each click to
 * MobileDispatcher, then forwards it to the owner.
 */
final class ChangePayPasswordBackClickListener implements View.OnClickListener {

    private final ChangePayPasswordFragment owner;

    private ChangePayPasswordBackClickListener(ChangePayPasswordFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ChangePayPasswordFragment owner) {
        return new ChangePayPasswordBackClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        // The monitoring call takes the handler's arguments as a list, here only the clicked view,
        // together with fixed strings for the class, the method name and its JVM method
        // descriptor.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/wallet/fragment/ChangeWalletPayPasswordFragment$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        // Forwarding runs only after monitorListener returns, so the fragment handles the click
        // second.
        owner.onBackClick(v);
    }
}
