package com.selnotro.atwork.modules.dropbox.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards clicks to the activity's onDoneClick. Only create builds instances, and each holds
 * the activity for as long as it stays registered.
 */
final class OrgDropboxCancelClickListener implements View.OnClickListener {
    private final OrgDropboxActivity activity;

    private OrgDropboxCancelClickListener(OrgDropboxActivity orgDropboxActivity) {
        this.activity = orgDropboxActivity;
    }

    public static View.OnClickListener create(OrgDropboxActivity orgDropboxActivity) {
        return new OrgDropboxCancelClickListener(orgDropboxActivity);
    }

    @Override
    public void onClick(View view) {
        // The agent report comes first, so the click is logged even if onDoneClick throws.
        List arrayList = new ArrayList();
        arrayList.add(view);
        // report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(arrayList,
                "com/selnotro/atwork/modules/dropbox/activity/OrgDropboxActivity$$Lambda$11", "onClick",
                "onClick(Landroid/view/View;)V");

        this.activity.onDoneClick(view);
    }
}
