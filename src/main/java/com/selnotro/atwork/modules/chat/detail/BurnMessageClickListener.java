/*
 * Turns a view click into a call to onBackButtonClick on the BurnDetailFragment passed to create.
 * Before that call, the clicked view goes to MobileDispatcher.monitorListener in a one-element
 * list, together with three fixed label strings.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BurnMessageClickListener implements View.OnClickListener {
    private final BurnDetailFragment callback;

    private BurnMessageClickListener(BurnDetailFragment detailFragment) {
        this.callback = detailFragment;
    }

    public static View.OnClickListener create(BurnDetailFragment detailFragment) {
        return new BurnMessageClickListener(detailFragment);
    }

    @Override
    public void onClick(View view) {
        // A fresh list is built on every click and holds only the clicked view.
        List<Object> list = new ArrayList<>();
        list.add(view);
        // report the click to the monitoring agent
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/fragment/BurnMessageDetailFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        // Runs only after monitorListener returns, so if that call throws, the fragment's handler
        // is never reached.
        this.callback.onBackButtonClick(view);
    }
}
