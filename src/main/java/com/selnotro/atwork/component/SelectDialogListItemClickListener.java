/*
 * Forwards item clicks from a SelectDialogList's AdapterView back to SelectDialogList.onItemClick
 * with the same parent, view, position and id. All four values are first passed to
 * MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.component;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SelectDialogListItemClickListener implements AdapterView.OnItemClickListener {
    private final SelectDialogList list;

    private SelectDialogListItemClickListener(SelectDialogList list) {
        this.list = list;
    }

    public static AdapterView.OnItemClickListener create(SelectDialogList list) {
        return new SelectDialogListItemClickListener(list);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int i, long l) {
        List<Object> args = new ArrayList<>();
        args.add(parent);
        args.add(v);
        // The position and the id are boxed into the list as Integer and Long.
        args.add(i);
        args.add(l);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/component/SelectDialogList$$Lambda$1", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        SelectDialogListItemClickListener .this.list.onItemClick(parent, v, i, l);
    }
}
