/*
 * Routes an item click in an AdapterView to the fragment's history handler. onItemClick boxes its
 * four arguments into a list for MobileDispatcher, then calls onHistoryItemClick with the original
 * primitive values. Instances come only from create.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards list item clicks to DropboxSearchFragment.onHistoryItemClick, passing all four arguments
 * unchanged.
 */
final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    private final DropboxSearchFragment fragment;

    private SearchItemClickListener(DropboxSearchFragment dropboxSearchFragment) {
        this.fragment = dropboxSearchFragment;
    }

    public static AdapterView.OnItemClickListener create(DropboxSearchFragment dropboxSearchFragment) {
        return new SearchItemClickListener(dropboxSearchFragment);
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // report the item click to the monitoring agent before handling it
        List<Object> list = new ArrayList<>();
        list.add(adapterView);
        list.add(view);
        // The primitives are boxed to fit the Object list, so after the two views, position 3 and
        // id 7 become Integer 3 and Long 7.
        list.add(Integer.valueOf(position));
        list.add(Long.valueOf(id));
        // The descriptor, (AdapterView, View, int, long) returning void, mirrors the onItemClick
        // signature.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/DropboxSearchFragment$$Lambda$1", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        this.fragment.onHistoryItemClick(adapterView, view, position, id);
    }
}
