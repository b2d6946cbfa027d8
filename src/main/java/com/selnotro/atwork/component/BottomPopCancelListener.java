/*
 * Routes a click on the bottom pop dialog's cancel view to WorkplusBottomPopDialog.onCancelClick,
 * which dismisses the dialog. The view is first handed to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BottomPopCancelListener implements View.OnClickListener {
    private final WorkplusBottomPopDialog fragment;

    private BottomPopCancelListener(WorkplusBottomPopDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get a listener bound to a
     * dialog.
     */
    public static View.OnClickListener create(WorkplusBottomPopDialog fragment) {
        return new BottomPopCancelListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        // Reporting comes before forwarding, so the dispatcher sees the click before the dialog is
        // dismissed.
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/component/WorkplusBottomPopDialog$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        BottomPopCancelListener .this.fragment.onCancelClick(v);
    }
}
