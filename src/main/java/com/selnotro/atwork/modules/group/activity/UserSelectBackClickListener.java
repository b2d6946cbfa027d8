/*
 * A click listener that holds a UserSelectActivity. Each click is first reported to
 * MobileDispatcher.monitorListener, then handed to onBackClicked with the same view.
 */
package com.selnotro.atwork.modules.group.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the click to MobileDispatcher, then calls the activity's onBackClicked rather than a
 * confirm handler.
 */
final class UserSelectBackClickListener implements View.OnClickListener {
    private final UserSelectActivity activity;

    private UserSelectBackClickListener(UserSelectActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(UserSelectActivity activity) {
        return new UserSelectBackClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        // monitorListener takes the handler's arguments as a list; here the one argument is the
        // clicked view.
        List<Object> args = new ArrayList<>();
        args.add(v);
        // The last three arguments are fixed strings: a class path, the method name and its JVM
        // signature. Renaming this class does not change what is reported.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/group/activity/UserSelectActivity$$Lambda$14", "onClick",
                "onClick(Landroid/view/View;)V");
        // Reporting comes first, so the click is recorded even if onBackClicked throws.
        activity.onBackClicked(v);
    }
}
