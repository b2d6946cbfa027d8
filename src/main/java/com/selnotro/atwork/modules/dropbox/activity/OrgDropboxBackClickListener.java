/*
 * Turns a click on a view into a call to the activity's onBackClick, reporting the click through
 * MobileDispatcher first. Only create builds instances, and each keeps a strong reference to the
 * activity for as long as the listener stays registered.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class OrgDropboxBackClickListener implements View.OnClickListener {
    private final OrgDropboxActivity activity;

    private OrgDropboxBackClickListener(OrgDropboxActivity orgDropboxActivity) {
        this.activity = orgDropboxActivity;
    }

    public static View.OnClickListener create(OrgDropboxActivity orgDropboxActivity) {
        return new OrgDropboxBackClickListener(orgDropboxActivity);
    }

    @Override
    public void onClick(View view) {
        List arrayList = new ArrayList();
        arrayList.add(view);
        // report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(arrayList,
                "com/selnotro/atwork/modules/dropbox/activity/OrgDropboxActivity$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");

        // Runs after the report, so the click is logged even if onBackClick throws; the clicked
        // view is passed on unchanged.
        this.activity.onBackClick(view);
    }
}
