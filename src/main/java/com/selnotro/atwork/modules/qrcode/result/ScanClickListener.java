/*
 * Click listener for QrcodeScanFragment views: each click reports the view to the monitoring
 * dispatcher under a fixed class, method and descriptor name, then forwards it to the fragment's
 * handleViewClick.
 */
package com.selnotro.atwork.modules.qrcode.result;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ScanClickListener implements View.OnClickListener {
    private final QrcodeScanFragment target;

    private ScanClickListener(QrcodeScanFragment target) {
        this.target = target;
    }

    /**
     * This is the only way to build one, since the constructor is private; each call makes a new
     * listener.
     */
    public static View.OnClickListener create(QrcodeScanFragment target) {
        return new ScanClickListener(target);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/qrcode/fragment/QrcodeScanFragment$$Lambda$5",
                "onClick",
                "onClick(Landroid/view/View;)V");
        target.handleViewClick(view);
    }
}
