/*
 * Item click listener for an AdapterView. It boxes the parent, view, position and id into a list,
 * reports them to the monitoring agent under a fixed label and signature, and then passes the same
 * four values to DropboxFileFragment.handleItemClick.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class UserDropboxItemClickListener implements AdapterView.OnItemClickListener {
    private final DropboxFileFragment fragment;

    private UserDropboxItemClickListener(DropboxFileFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(DropboxFileFragment fragment) {
        return new UserDropboxItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The order matches the handler's parameters, so the agent's list lines up with the
        // descriptor string.
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        list.add(Integer.valueOf(position));
        list.add(Long.valueOf(id));
        // Report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/UserDropboxFragment$$Lambda$7", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // The handler returns nothing, so the adapter view gets no consumed flag from this path.
        fragment.handleItemClick(parent, view, position, id);
    }
}
