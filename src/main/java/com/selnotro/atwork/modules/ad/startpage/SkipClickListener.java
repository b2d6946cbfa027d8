/*
 * Click handler for the skip button, used only by StartAdFragment.bindListeners. Each click is
 * reported to MobileDispatcher.monitorListener with the clicked view, then forwarded to the
 * fragment's onSkipClicked to continue startup.
 */
package com.selnotro.atwork.modules.ad.startpage;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SkipClickListener implements View.OnClickListener {

    private final StartAdFragment fragment;

    private SkipClickListener(StartAdFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(StartAdFragment fragment) {
        return new SkipClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/ad/fragment/StartAdFragment$$Lambda$1",
                "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onSkipClicked(v);
    }

}
