package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards view clicks to DropboxSearchFragment.onCancelClick. Each click is reported to
 * MobileDispatcher first.
 */
final class SearchCancelClickListener implements View.OnClickListener {
    private final DropboxSearchFragment fragment;

    private SearchCancelClickListener(DropboxSearchFragment dropboxSearchFragment) {
        this.fragment = dropboxSearchFragment;
    }

    public static View.OnClickListener create(DropboxSearchFragment dropboxSearchFragment) {
        return new SearchCancelClickListener(dropboxSearchFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // report the click to the monitoring agent before handling it
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The class, method and descriptor strings go to the agent as given. The descriptor names
        // onClick(View) returning void.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/DropboxSearchFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        this.fragment.onCancelClick(view);
    }
}
