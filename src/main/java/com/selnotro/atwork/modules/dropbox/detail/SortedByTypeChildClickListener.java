/*
 * Child-row click handler for an ExpandableListView. It boxes all five callback arguments into a
 * list, reports them to the monitoring agent under a fixed label and method signature, and then
 * returns the result of SortedByTypeDropboxFragment.handleChildClick. The returned boolean tells
 * the list view whether the click was consumed.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;
import android.widget.ExpandableListView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SortedByTypeChildClickListener implements ExpandableListView.OnChildClickListener {
    private final SortedByTypeDropboxFragment fragment;

    private SortedByTypeChildClickListener(SortedByTypeDropboxFragment fragment) {
        this.fragment = fragment;
    }

    public static ExpandableListView.OnChildClickListener create(SortedByTypeDropboxFragment fragment) {
        return new SortedByTypeChildClickListener(fragment);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Arguments are added in signature order (parent, view, group, child, id), with the int
        // and long primitives boxed, so the list matches the descriptor string passed below.
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        list.add(Integer.valueOf(groupPosition));
        list.add(Integer.valueOf(childPosition));
        list.add(Long.valueOf(id));
        // Report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/SortedByTypeFragment$$Lambda$4", "onChildClick",
                "onChildClick(Landroid/widget/ExpandableListView;Landroid/view/View;IIJ)Z");
        // The fragment decides the result; true tells the list view that the click was handled.
        return fragment.handleChildClick(parent, view, groupPosition, childPosition, id);
    }
}
