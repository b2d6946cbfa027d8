/*
 * Long-click listener for an AdapterView. It reports the parent, view, position and id to the
 * monitoring agent and then returns the boolean from DropboxFileFragment.handleItemLongClick,
 * which tells the adapter view whether the long press was consumed.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class UserDropboxItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final DropboxFileFragment fragment;

    private UserDropboxItemLongClickListener(DropboxFileFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemLongClickListener create(DropboxFileFragment fragment) {
        return new UserDropboxItemLongClickListener(fragment);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // The position and id are boxed so that all four arguments fit in one Object list in
        // signature order.
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        list.add(Integer.valueOf(position));
        list.add(Long.valueOf(id));
        // Report the long click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/UserDropboxFragment$$Lambda$8", "onItemLongClick",
                "onItemLongClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)Z");
        // True marks the long press as consumed; the value comes only from the fragment.
        return fragment.handleItemLongClick(parent, view, position, id);
    }
}
