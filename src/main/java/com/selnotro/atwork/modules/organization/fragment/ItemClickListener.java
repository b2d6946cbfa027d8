/*
 * Listens for taps on rows of the list. The four callback arguments are collected in order and
 * reported through MobileDispatcher.monitorListener with a fixed label, method name and signature,
 * then passed unchanged to OrgApplyingFragment.onItemClick.
 */
package com.selnotro.atwork.modules.organization.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ItemClickListener implements AdapterView.OnItemClickListener {

    private final OrgApplyingFragment fragment;

    private ItemClickListener(OrgApplyingFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(OrgApplyingFragment fragment) {
        return new ItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order matches the signature string: parent, view, position boxed as Integer, id
        // boxed as Long.
        List<Object> args = new ArrayList<>();
        args.add(parent);
        args.add(view);
        args.add(position);
        args.add(id);
        MobileDispatcher.monitorListener(
                args,
                "com/selnotro/atwork/modules/organization/fragment/OrgApplyingFragment$$Lambda$2",
                "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        fragment.onItemClick(parent, view, position, id);
    }
}
