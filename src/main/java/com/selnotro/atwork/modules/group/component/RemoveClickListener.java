/*
 * Handles clicks on a contact head's remove control. Each click is first reported to
 * MobileDispatcher with the view and a fixed listener name and signature, then forwarded to the
 * item view's onRemoveClick. Instances can only be built through create, which binds the listener
 * to one item view.
 */
package com.selnotro.atwork.modules.group.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RemoveClickListener implements View.OnClickListener {
    private final SelectContactHeadItemView itemView;

    private RemoveClickListener(SelectContactHeadItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(SelectContactHeadItemView itemView) {
        return new RemoveClickListener(itemView);
    }

    @Override
    public void onClick(View view) {
        // reports the click to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/group/component/SelectContactHeadItemView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        // Forwarding happens after reporting, so an exception thrown by the dispatcher would stop
        // the removal from being forwarded.
        itemView.onRemoveClick(view);
    }
}
