/*
 * Shows one group's values as a scrolling list. It builds a NativeItemAdapter over the group
 * layout and group id, then sets it as this list's adapter.
 */
package com.selnotro.atwork.tab.nativeTab.component;

import android.content.Context;

import com.selnotro.atwork.component.listview.ScrollListView;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksGroupLayout;

public class ListGroupView extends ScrollListView {

    private BeeWorksGroupLayout tabGroup;
    private NativeItemAdapter adapter;

    private String groupId;

    public ListGroupView(Context context, BeeWorksGroupLayout tabGroup, String groupId) {
        super(context);
        this.tabGroup = tabGroup;
        this.groupId = groupId;
        adapter = new NativeItemAdapter(groupId, this.getContext(), this.tabGroup);
        this.setAdapter(adapter);
        refresh();
    }

    public void refresh() {
        // The adapter reads tabGroup.values live, so after the list changes this makes rows rebind
        // to the current values.
        adapter.notifyDataSetChanged();
    }

}
