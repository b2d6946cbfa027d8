package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports each click to the monitoring agent, then hands it to the fragment's onPathClick.
 */
final class UserDropboxPathClickListener implements View.OnClickListener {
    private final DropboxFileFragment fragment;

    private UserDropboxPathClickListener(DropboxFileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(DropboxFileFragment fragment) {
        return new UserDropboxPathClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/UserDropboxFragment$$Lambda$5", "onClick",
                "onClick(Landroid/view/View;)V");
        // Runs after reporting, so the click is recorded even if onPathClick throws.
        fragment.onPathClick(view);
    }
}
