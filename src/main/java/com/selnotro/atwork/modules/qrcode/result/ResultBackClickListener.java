/*
 * Back-button listener for ScanResultFragment. Each click first hands the view, with a fixed
 * class, method and descriptor name, to the monitoring dispatcher. It then calls the fragment's
 * onBackClick, which finishes the host activity.
 */
package com.selnotro.atwork.modules.qrcode.result;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ResultBackClickListener implements View.OnClickListener {
    private final ScanResultFragment fragment;

    private ResultBackClickListener(ScanResultFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ScanResultFragment fragment) {
        return new ResultBackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The raw list carries the click's single argument, the view.
        List args = new ArrayList();
        args.add(view);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/qrcode/fragment/ScanResultFragment$$Lambda$1",
                "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onBackClick(view);
    }
}
