/*
 * Singleton group-header click handler. It reports the list view, view, group position and id to
 * the monitoring agent, then returns the result of the static
 * SortedByTypeDropboxFragment.handleGroupClick. It has no instance fields, so one shared instance
 * can serve any list.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;
import android.widget.ExpandableListView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SortedByTypeGroupClickListener implements ExpandableListView.OnGroupClickListener {
    private static final SortedByTypeGroupClickListener INSTANCE = new SortedByTypeGroupClickListener();

    private SortedByTypeGroupClickListener() {
    }

    public static ExpandableListView.OnGroupClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Four arguments are added in signature order, with the position and id boxed, to match
        // the descriptor below.
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        list.add(Integer.valueOf(groupPosition));
        list.add(Long.valueOf(id));
        // Report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/SortedByTypeFragment$$Lambda$3", "onGroupClick",
                "onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z");
        // A true result tells ExpandableListView the click was consumed, so the list does not
        // expand or collapse the group itself.
        return SortedByTypeDropboxFragment.handleGroupClick(parent, view, groupPosition, id);
    }
}
