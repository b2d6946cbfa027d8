/*
 * Click listener that reports each click to MobileDispatcher.monitorListener as a one-element
 * argument list with a listener name and the onClick signature, then passes the clicked view to
 * the fragment's onVideoContainerClicked.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ViewClickListener implements View.OnClickListener {

    private final QsyCallFragment controller;

    private ViewClickListener(QsyCallFragment controller) {
        this.controller = controller;
    }

    public static View.OnClickListener create(QsyCallFragment controller) {
        return new ViewClickListener(controller);
    }

    @Override
    public void onClick(View view) {
        // A new list is built on every click, so reported arguments never carry over between
        // clicks.
        List<Object> args = new ArrayList<>();
        args.add(view);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/voip/fragment/qsy/QsyCallFragment$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        controller.onVideoContainerClicked(view);
    }
}
