package com.selnotro.atwork.modules.dropbox.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards clicks to the activity's onSelectAllClick. Only create builds instances, and each holds
 * the activity for as long as it stays registered.
 */
final class OrgDropboxConfirmClickListener implements View.OnClickListener {
    private final OrgDropboxActivity activity;

    private OrgDropboxConfirmClickListener(OrgDropboxActivity orgDropboxActivity) {
        this.activity = orgDropboxActivity;
    }

    public static View.OnClickListener create(OrgDropboxActivity orgDropboxActivity) {
        return new OrgDropboxConfirmClickListener(orgDropboxActivity);
    }

    @Override
    public void onClick(View view) {
        // The agent report comes first, so the click is logged even if onSelectAllClick throws.
        List arrayList = new ArrayList();
        arrayList.add(view);
        // report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(arrayList,
                "com/selnotro/atwork/modules/dropbox/activity/OrgDropboxActivity$$Lambda$10", "onClick",
                "onClick(Landroid/view/View;)V");

        this.activity.onSelectAllClick(view);
    }
}
