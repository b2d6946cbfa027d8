/*
 * Forwards a list item long click to ChatListFragment.onListItemLongClick after recording its four
 * arguments, in declaration order, through MobileDispatcher.monitorListener with fixed labels.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final ChatListFragment fragment;

    private ItemLongClickListener(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemLongClickListener create(ChatListFragment fragment) {
        return new ItemLongClickListener(fragment);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        List<Object> _methodInfo = new ArrayList<Object>();
        _methodInfo.add(adapterView);
        _methodInfo.add(view);
        _methodInfo.add(position);
        _methodInfo.add(id);
        MobileDispatcher.monitorListener(_methodInfo, "com/selnotro/atwork/modules/chat/fragment/ChatListFragment$$Lambda$5", "onItemLongClick", "onItemLongClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)Z");
        // The fragment's boolean is returned as is. Under the AdapterView contract, true tells the
        // view that the long click was consumed.
        return this.fragment.onListItemLongClick(adapterView, view, position, id);
    }
}
