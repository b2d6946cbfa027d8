/*
 * Click handler for the enter button on the last ad page. It reports the clicked view to
 * MobileDispatcher.monitorListener with fixed identifying strings, then calls the adapter's
 * onEnterClicked, which starts the next startup screen.
 */
package com.selnotro.atwork.modules.ad.startpage;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EnterClickListener implements View.OnClickListener {

    private final StartAdFragment.WelcomePagerAdapter adapter;

    private EnterClickListener(StartAdFragment.WelcomePagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(StartAdFragment.WelcomePagerAdapter adapter) {
        return new EnterClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        // The monitor sees the click before navigation begins.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/ad/fragment/StartAdFragment$WelcomePagerAdapter$$Lambda$2",
                "onClick",
                "onClick(Landroid/view/View;)V");
        adapter.onEnterClicked(v);
    }

}
