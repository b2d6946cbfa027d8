/*
 * An item-click listener for the search result list. It reports every click to
 * MobileDispatcher.monitorListener, then hands the unchanged arguments to the fragment's
 * onSearchItemClick.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

final class SearchResultItemClickListener implements AdapterView.OnItemClickListener {

    private final DropboxSearchFragment fragment;

    private SearchResultItemClickListener(DropboxSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(DropboxSearchFragment fragment) {
        return new SearchResultItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        List<Object> args = new ArrayList<>();
        // position and id are autoboxed to Integer and Long so they fit the List<Object> passed to
        // the monitor.
        args.add(parent);args.add(view);args.add(position);args.add(id);
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.monitorListener(args,"com/selnotro/atwork/modules/dropbox/fragment/DropboxSearchFragment$$Lambda$6","onItemClick","onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        fragment.onSearchItemClick(parent, view, position, id);
    }
}
