/*
 * Item-click listener for an AdapterView. It reports all four callback arguments to
 * MobileDispatcher, then forwards them unchanged to the chat info fragment's onMemberItemClick. It
 * is built only through create and returned as AdapterView.OnItemClickListener.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoMemberItemClickListener implements AdapterView.OnItemClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoMemberItemClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoMemberItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The list holds adapterView, view, position and id in parameter order, matching the
        // descriptor's (AdapterView, View, int, long). The int and long values are boxed to
        // Integer and Long when added.
        List<Object> _array = new ArrayList<>();
        _array.add(adapterView);
        _array.add(view);
        _array.add(position);
        _array.add(id);
        // The descriptor string spells out the parameter types as IJ for int and long, alongside
        // the method name.
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$14", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // Runs after the report and passes the original primitive position and id rather than the
        // boxed list entries.
        fragment.onMemberItemClick(adapterView, view, position, id);
    }
}
