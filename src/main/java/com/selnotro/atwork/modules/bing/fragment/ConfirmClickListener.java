/*
 * Click listener for the fragment's confirm button: it reports the clicked view with a fixed
 * identifier to the monitoring dispatcher, then calls onConfirmClicked on its
 * ContactCommonListFragment.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ConfirmClickListener implements View.OnClickListener {
    private final ContactCommonListFragment fragment;

    private ConfirmClickListener(final ContactCommonListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final ContactCommonListFragment fragment) {
        return new ConfirmClickListener(fragment);
    }

    @Override
    public void onClick(final View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/bing/fragment/ContactCommonListFragment$$Lambda$6", "onClick",
                "onClick(Landroid/view/View;)V");
        // onConfirmClicked shows a toast when nothing is selected; otherwise it hands over the
        // selection and finishes the screen.
        this.fragment.onConfirmClicked(view);
    }
}
