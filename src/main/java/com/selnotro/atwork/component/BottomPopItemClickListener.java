/*
 * Binds one item row of the bottom pop dialog to WorkplusBottomPopDialog.onItemClick. Each row
 * gets its own instance holding that row's PopupDialogItemView, so the handler reads that row's
 * content. Each click is first reported to MobileDispatcher.monitorListener with the clicked view.
 */
package com.selnotro.atwork.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.popview.PopupDialogItemView;

import java.util.ArrayList;
import java.util.List;

final class BottomPopItemClickListener implements View.OnClickListener {
    private final WorkplusBottomPopDialog fragment;
    /**
     * Captured when the listener is created; in buildItems it is the same view that receives the
     * clicks, so the row passed on and the clicked view match.
     */
    private final PopupDialogItemView itemView;

    private BottomPopItemClickListener(WorkplusBottomPopDialog fragment, PopupDialogItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    public static View.OnClickListener create(WorkplusBottomPopDialog fragment, PopupDialogItemView itemView) {
        return new BottomPopItemClickListener(fragment, itemView);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/component/WorkplusBottomPopDialog$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        // The row view and the clicked view are both passed on, and the dialog reads the selected
        // text from the row.
        BottomPopItemClickListener .this.fragment.onItemClick(itemView, v);
    }
}
