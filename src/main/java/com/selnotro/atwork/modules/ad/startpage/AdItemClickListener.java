/*
 * Click handler for an ad page that has a link. Each click first reports the clicked view, with
 * fixed identifying strings, to MobileDispatcher.monitorListener. It then asks the pager adapter
 * to open that page's AdItem link.
 */
package com.selnotro.atwork.modules.ad.startpage;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.ad.model.AdItem;

import java.util.ArrayList;
import java.util.List;

final class AdItemClickListener implements View.OnClickListener {

    /**
     * The adapter that owns openAdLink. The item is fixed at creation, so each listener serves
     * exactly one page.
     */
    private final StartAdFragment.WelcomePagerAdapter adapter;
    private final AdItem item;

    private AdItemClickListener(StartAdFragment.WelcomePagerAdapter adapter, AdItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    public static View.OnClickListener create(StartAdFragment.WelcomePagerAdapter adapter, AdItem item) {
        return new AdItemClickListener(adapter, item);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        // The report comes before the delegate call, so it is sent even if opening the link fails.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/ad/fragment/StartAdFragment$WelcomePagerAdapter$$Lambda$1",
                "onClick",
                "onClick(Landroid/view/View;)V");
        adapter.openAdLink(item, v);
    }

}
