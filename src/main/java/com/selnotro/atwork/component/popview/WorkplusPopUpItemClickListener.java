/*
 * Click handler for the rows of WorkplusPopUpView. It keeps the pop-up, the clicked row and its
 * position, passes the clicked view to MobileDispatcher.monitorListener with fixed class and
 * method descriptors, then forwards to WorkplusPopUpView.onItemClicked.
 */
package com.selnotro.atwork.component.popview;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class WorkplusPopUpItemClickListener implements View.OnClickListener {
    private final WorkplusPopUpView workplusPopUpView;
    private final WorkplusPopViewItemView itemView;
    private final int position;

    private WorkplusPopUpItemClickListener(WorkplusPopUpView v, WorkplusPopViewItemView viewItemView, int position) {
        workplusPopUpView = v;
        itemView = viewItemView;
        this.position = position;
    }

    /**
     * Instances come only from this factory, since the constructor is private.
     */
    public static View.OnClickListener create(WorkplusPopUpView v, WorkplusPopViewItemView viewItemView, int position) {
        return new WorkplusPopUpItemClickListener(v, viewItemView, position);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/component/popview/WorkplusPopUpView$$Lambda$2",
                "onClick", "onClick(Landroid/view/View;)V");
        workplusPopUpView.onItemClicked(itemView, position, view);
    }
}
