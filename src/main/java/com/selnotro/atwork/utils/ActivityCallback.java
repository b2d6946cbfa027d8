/*
 * Turns a dialog's negative-button action into a call to DialogHelper.handleActivityAction,
 * passing along the BaseActivity captured when the listener is made. The constructor is private,
 * so instances come only from create.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.support.BaseActivity;

final class ActivityCallback implements DialogCallbacks.NegativeListener {
    private final BaseActivity activity;

    private ActivityCallback(BaseActivity activity) {
        this.activity = activity;
    }

    public static DialogCallbacks.NegativeListener create(BaseActivity activity) {
        return new ActivityCallback(activity);
    }

    @Override
    public void onAction(DialogCallbacks callbacks) {
        DialogHelper.handleActivityAction(activity, callbacks);
    }
}
