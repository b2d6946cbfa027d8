/*
 * Click listener for the title-bar back button of the failed-sync screen. It forwards each click
 * to SyncContactFailedFragment.onBackClicked after passing the view to
 * MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SyncContactFailedBackListener implements View.OnClickListener {

    private final SyncContactFailedFragment fragment;

    private SyncContactFailedBackListener(SyncContactFailedFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SyncContactFailedFragment fragment) {
        return new SyncContactFailedBackListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The view goes in a one-element list together with fixed name strings, and the fragment
        // closes only after this call returns.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/SyncContactFailedFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        fragment.onBackClicked(v);
    }

}
