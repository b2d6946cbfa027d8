/*
 * Click listener for a NewBingFragment control: it reports the clicked view with a fixed
 * identifier to the monitoring dispatcher, then calls the fragment's onLinkClick.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class NewBingShowClickListener implements View.OnClickListener {
    private final NewBingFragment fragment;

    private NewBingShowClickListener(final NewBingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final NewBingFragment fragment) {
        return new NewBingShowClickListener(fragment);
    }

    @Override
    public void onClick(final View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/fragment/NewBingFragment$$Lambda$10",
                "onClick", "onClick(Landroid/view/View;)V");
        // The report always happens before the fragment handles the click.
        this.fragment.onLinkClick(view);
    }
}
