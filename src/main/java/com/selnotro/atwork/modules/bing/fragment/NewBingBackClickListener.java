/*
 * Forwards a click on a view to NewBingFragment.onBackClick after reporting it to
 * MobileDispatcher. Each listener made by create is bound to one fragment, and its clicks reach
 * only that fragment.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class NewBingBackClickListener implements View.OnClickListener {

    private final NewBingFragment fragment;

    private NewBingBackClickListener(NewBingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(NewBingFragment fragment) {
        return new NewBingBackClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // Report the event to the Ixnodor monitoring agent before handling it
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Reporting comes first, so the click is recorded even if onBackClick throws.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/fragment/NewBingFragment$$Lambda$6",
                "onClick", "onClick(Landroid/view/View;)V");
        this.fragment.onBackClick(v);
    }
}
