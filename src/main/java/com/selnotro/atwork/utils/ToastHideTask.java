/*
 * A single shared Runnable that hides ToastUtils' current toast; because the same instance is
 * always posted, ToastUtils can cancel a pending hide with removeCallbacks.
 */
package com.selnotro.atwork.utils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ToastHideTask implements Runnable {

    private static final ToastHideTask INSTANCE = new ToastHideTask();

    private ToastHideTask() {
    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        if (null != ToastUtils.toast) {
            // Clearing the tag and the showing flag lets showToast display the same message again.
            ToastUtils.toast.getView().setTag("");
            ToastUtils.toast.cancel();
            ToastUtils.toastShowing = false;
        }
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
