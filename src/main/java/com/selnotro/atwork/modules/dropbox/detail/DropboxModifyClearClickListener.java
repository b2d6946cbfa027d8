package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Clear-button listener that reports the click to the monitoring agent, then passes it to actions.
 */
final class DropboxModifyClearClickListener implements View.OnClickListener {
    private final DropboxModifyActions actions;

    private DropboxModifyClearClickListener(DropboxModifyActions actions) {
        this.actions = actions;
    }

    public static View.OnClickListener create(DropboxModifyActions actions) {
        return new DropboxModifyClearClickListener(actions);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/DropboxModifyFragment$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        // Called after reporting, so the click is recorded even if onClearClick throws.
        actions.onClearClick(view);
    }
}
