/*
 * Forwards clicks on the select dialog's right text to SelectDialogFragment.onConfirmClick after
 * reporting the view to MobileDispatcher.monitorListener. The confirm callback runs only if one
 * was set, and nothing here dismisses the dialog.
 */
package com.selnotro.atwork.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ConfirmClickListener implements View.OnClickListener {
    private final SelectDialogFragment fragment;

    private ConfirmClickListener(SelectDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SelectDialogFragment fragment) {
        return new ConfirmClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/component/SelectDialogFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        ConfirmClickListener .this.fragment.onConfirmClick(v);
    }
}
