/*
 * Handles item clicks for SelectUserHead's adapter view. Every click is reported to
 * MobileDispatcher with all four callback arguments, then forwarded unchanged to
 * head.onHeadItemClick. Instances can only be built through create, which binds the listener to
 * one head.
 */
package com.selnotro.atwork.modules.group.component;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SelectUserHeadItemClickListener implements AdapterView.OnItemClickListener {
    private final SelectUserHead head;

    private SelectUserHeadItemClickListener(SelectUserHead head) {
        this.head = head;
    }

    public static AdapterView.OnItemClickListener create(SelectUserHead head) {
        return new SelectUserHeadItemClickListener(head);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // reports the click to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        // Position and id are boxed so they can sit in the Object list beside the views; the list
        // order of parent, view, position, id matches the signature string passed with it.
        list.add(Integer.valueOf(position));
        list.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/group/component/SelectUserHead$$Lambda$1",
                "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        head.onHeadItemClick(parent, view, position, id);
    }
}
