/*
 * Row-click listener for the failed-sync list. It forwards each click to
 * SyncContactFailedFragment.onItemClicked with the same four arguments, after reporting them to
 * MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SyncContactFailedItemListener implements AdapterView.OnItemClickListener {

    private final SyncContactFailedFragment fragment;

    private SyncContactFailedItemListener(SyncContactFailedFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(SyncContactFailedFragment fragment) {
        return new SyncContactFailedItemListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        list.add(position);
        list.add(id);
        // All four arguments go into the list in call order, with position and id boxed to Integer
        // and Long. They are passed with fixed name strings, and this happens before the fragment
        // resolves the row.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/SyncContactFailedFragment$$Lambda$2", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        fragment.onItemClicked(parent, view, position, id);
    }

}
