/*
 * Bridges AdapterView item clicks to UserSelectActivity.onContactItemClick, with a monitoring
 * report sent in between.
 */
package com.selnotro.atwork.modules.group.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Item-click listener. It reports parent, view, position and id to MobileDispatcher, then forwards
 * all four to onContactItemClick.
 */
final class UserSelectItemClickListener implements AdapterView.OnItemClickListener {
    private final UserSelectActivity activity;

    private UserSelectItemClickListener(UserSelectActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(UserSelectActivity activity) {
        return new UserSelectItemClickListener(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Object> args = new ArrayList<>();
        args.add(parent);
        args.add(view);
        // position and id are boxed so they fit the List<Object> given to monitorListener. The
        // order is parent, view, position, id, which matches the signature string sent with them.
        // Keep both in step if either changes.
        args.add(Integer.valueOf(position));
        args.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/group/activity/UserSelectActivity$$Lambda$13", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        activity.onContactItemClick(parent, view, position, id);
    }
}
