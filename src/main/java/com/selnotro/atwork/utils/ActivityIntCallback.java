/*
 * Wraps a dialog's positive-button action so that the captured activity, request code and enabled
 * flag are forwarded, together with the dialog's callbacks, to DialogHelper.handleIntAction.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.support.BaseActivity;

final class ActivityIntCallback implements DialogCallbacks.PositiveListener {
    private final BaseActivity activity;
    private final int requestCode;
    private final boolean enabled;

    private ActivityIntCallback(BaseActivity activity, int requestCode, boolean enabled) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.enabled = enabled;
    }

    /**
     * The three values are fixed here, so every onAction call on the returned listener passes the
     * same activity, request code and flag.
     */
    public static DialogCallbacks.PositiveListener create(BaseActivity activity, int requestCode, boolean enabled) {
        return new ActivityIntCallback(activity, requestCode, enabled);
    }

    @Override
    public void onAction(DialogCallbacks callbacks) {
        DialogHelper.handleIntAction(activity, requestCode, enabled, callbacks);
    }
}
