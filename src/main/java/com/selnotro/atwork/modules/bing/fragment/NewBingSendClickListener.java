package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the clicked view with a fixed identifier to the monitoring dispatcher, then calls the
 * fragment's onAttachClick (create) or onSendClick (createSend) with the same view. One instance
 * per fragment and button: the view keeps the fragment reachable for as long as it holds this
 * listener.
 */
final class NewBingSendClickListener implements View.OnClickListener {
    private final NewBingFragment fragment;

    private final boolean send;

    private NewBingSendClickListener(final NewBingFragment fragment, final boolean send) {
        this.fragment = fragment;
        this.send = send;
    }

    public static View.OnClickListener create(final NewBingFragment fragment) {
        return new NewBingSendClickListener(fragment, false);
    }

    public static View.OnClickListener createSend(final NewBingFragment fragment) {
        return new NewBingSendClickListener(fragment, true);
    }

    @Override
    public void onClick(final View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        if (send) {
            MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/fragment/NewBingFragment$$Lambda$5",
                    "onClick", "onClick(Landroid/view/View;)V");
            // Runs only after monitorListener returns, so an exception there means the send
            // handler never runs.
            this.fragment.onSendClick(view);
        } else {
            MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/fragment/NewBingFragment$$Lambda$11",
                    "onClick", "onClick(Landroid/view/View;)V");
            this.fragment.onAttachClick(view);
        }
    }
}
