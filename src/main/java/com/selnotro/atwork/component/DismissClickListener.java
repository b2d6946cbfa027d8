/*
 * Forwards clicks on the select dialog's left text to SelectDialogFragment.onCancelClick, which
 * dismisses the fragment. The click is first reported to MobileDispatcher.monitorListener. The
 * fragment sets itself non-cancelable, so this button is the close path the fragment wires for
 * itself.
 */
package com.selnotro.atwork.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DismissClickListener implements View.OnClickListener {
    private final SelectDialogFragment fragment;

    private DismissClickListener(SelectDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SelectDialogFragment fragment) {
        return new DismissClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/component/SelectDialogFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        DismissClickListener .this.fragment.onCancelClick(v);
    }
}
