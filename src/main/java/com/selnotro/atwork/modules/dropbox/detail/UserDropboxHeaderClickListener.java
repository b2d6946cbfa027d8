/*
 * Singleton click listener that reports the clicked view to the monitoring agent and then calls
 * the static DropboxFileFragment.handleHeaderClick. It holds no state, so one shared instance can
 * be attached anywhere.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class UserDropboxHeaderClickListener implements View.OnClickListener {
    private static final UserDropboxHeaderClickListener INSTANCE = new UserDropboxHeaderClickListener();

    private UserDropboxHeaderClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        // A new list is made for each click, so concurrent or repeated clicks never share the
        // agent's argument list.
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/UserDropboxFragment$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        // The handler is static, so the view is the only context it receives.
        DropboxFileFragment.handleHeaderClick(view);
    }
}
