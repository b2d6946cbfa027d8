/*
 * Click listener for UserSelectActivity. Each click is first reported to
 * MobileDispatcher.monitorListener, with the view plus a fixed class, method and signature
 * description. Only after that report is onOkClicked called.
 */
package com.selnotro.atwork.modules.group.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class UserSelectClickListener implements View.OnClickListener {
    /**
     * Keeps a strong reference to the activity for as long as the listener stays attached to a
     * view.
     */
    private final UserSelectActivity activity;

    private UserSelectClickListener(UserSelectActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(UserSelectActivity activity) {
        return new UserSelectClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/group/activity/UserSelectActivity$$Lambda$11", "onClick",
                "onClick(Landroid/view/View;)V");
        activity.onOkClicked(v);
    }
}
