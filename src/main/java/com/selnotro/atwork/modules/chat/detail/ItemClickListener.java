/*
 * Forwards a list item click to ChatListFragment.onListItemClick with the same four arguments,
 * after recording them through MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final ChatListFragment fragment;

    private ItemClickListener(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(ChatListFragment fragment) {
        return new ItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Arguments are added in declaration order, matching the signature label. position and id
        // are boxed to Integer and Long as they are added.
        List<Object> _methodInfo = new ArrayList<Object>();
        _methodInfo.add(adapterView);
        _methodInfo.add(view);
        _methodInfo.add(position);
        _methodInfo.add(id);
        MobileDispatcher.monitorListener(_methodInfo, "com/selnotro/atwork/modules/chat/fragment/ChatListFragment$$Lambda$4", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        this.fragment.onListItemClick(adapterView, view, position, id);
    }
}
