/*
 * Click listener that reports the clicked view to the monitoring agent under a fixed label and
 * then calls SortedByTypeDropboxFragment.onSortClick.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SortedByTypeClickListener implements View.OnClickListener {
    private final SortedByTypeDropboxFragment fragment;

    private SortedByTypeClickListener(SortedByTypeDropboxFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SortedByTypeDropboxFragment fragment) {
        return new SortedByTypeClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // Holds only the view, matching the one-argument signature given to the agent.
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/SortedByTypeFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        // Runs after the report, so the agent logs the click even if onSortClick throws.
        fragment.onSortClick(view);
    }
}
