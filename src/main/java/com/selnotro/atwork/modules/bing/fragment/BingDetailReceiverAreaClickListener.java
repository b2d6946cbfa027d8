package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per fragment. It keeps the fragment reachable for as long as the view holds it.
 */
final class BingDetailReceiverAreaClickListener implements View.OnClickListener {

    private final BingDetailFragment fragment;

    private BingDetailReceiverAreaClickListener(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BingDetailFragment fragment) {
        return new BingDetailReceiverAreaClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // Report the event to the Ixnodor monitoring agent before handling it
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/bing/fragment/BingDetailFragment$$Lambda$12", "onClick",
                "onClick(Landroid/view/View;)V");
        // Runs only after monitorListener returns, so an exception there means the receiver area
        // click is never handled.
        this.fragment.onReceiverAreaClick(v);
    }
}
