/*
 * Item-click listener for the head bar of selected contacts: it reports all four callback
 * arguments to the monitoring dispatcher, then forwards them to the fragment's
 * onSelectHeadItemClicked, which removes the tapped pick.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SelectHeadItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactCommonListFragment fragment;

    private SelectHeadItemClickListener(final ContactCommonListFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(final ContactCommonListFragment fragment) {
        return new SelectHeadItemClickListener(fragment);
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        // The primitive position and id are boxed so they fit in the Object list next to the
        // views.
        list.add(Integer.valueOf(position));
        list.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/bing/fragment/ContactCommonListFragment$$Lambda$3", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // The position matches the index in the fragment's selectedItems, because the head adapter
        // is filled from that list in order.
        this.fragment.onSelectHeadItemClicked(parent, view, position, id);
    }
}
